/* Stand-in for the funcpub module (com.valbetor.funcpub): its public constants. */
package com.valbetor.funcpub.util;

public class SysConstants {

	/** The corporation code of the platform's own (default) corporation. */
	public static final String DEFAULT_CORPCORD = "DEFAULT";
}
