/*
 * Shared defaults: the pre-compile script file name, the default user code and the corporate code.
 */
package com.valbetor.governor.util;

public class GovernorConstants {

	public static String PRECOMPILESCRIPT = "Pro_Autocompile_Entry(自动化编译存储过程脚本).sql";
    public static String userCode = "sysadmin";//默认用户
    public static String corpCode = "DEFAULT";//法人
}
