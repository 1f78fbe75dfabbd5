/* Stand-in for the funcpub module (com.valbetor.funcpub): its public constants. */
package com.valbetor.funcpub.util;

public class SysConstants {

	/** 平台默认法人编码 */
	public static final String DEFAULT_CORPCORD = "DEFAULT";
}
