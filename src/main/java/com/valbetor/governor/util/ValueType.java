package com.valbetor.governor.util;

/**
 * 值类型
 */
public enum ValueType {
	INTEGER,	//整型
	INT,		//整型
	DOUBLE,		//浮点型
	/**
	 * The only constant whose SQL type differs from its name: getSQLType returns VARCHAR.
	 */
	STRING("VARCHAR"),	//字符串
	DATE,		//日期型 
	TIME,		//时间型 
	MONEY,		//金钱型
	CHAR,		//字符型
	DATETIME,	//日期时间型
	ASCII,		//ASCII 类型
	BINARY,		//二进制数据
	SET,		//集合
	UNKNOWN,	//未知类型  
	UNKNOW;		//未知类型，SQL类型同 UNKNOWN
	
	private final String type;

	/**
	 * Without an argument the SQL type is the constant's name, so INTEGER gives INTEGER.
	 */
	ValueType(){
		if(name().equals("UNKNOW")){
			type = "UNKNOWN";
		}else{
			type = name();
		}
	}
	
    ValueType(String type){
    	if(type.equals("UNKNOW")){
			this.type = "UNKNOWN";
		}else{
			this.type = type;
		}
    }
    
    public String getSQLType(){
        return type;
    }		
}
