/*
 * Checked exception for SQL-related failures, created with or without a message.
 */
package com.valbetor.governor.data;

public class DCSQLException  extends Exception {

	private static final long serialVersionUID = 1L;

	public DCSQLException(String message){
		super(message);
	}
	
	public DCSQLException(){
	}

}
