package com.valbetor.governor.util;

/**
 * 枚举出所有的任务类型
 */
public enum TaskType 
{
    /**
     * Names must match the tasktype attribute text exactly, because TaskList calls valueOf on it.
     */
    compile_proc,	//编译存储过程
    register_hbm,	//注册hbm文件
    create_table,	//建表
    init_data,		//初始化数据
    moduleservice,  //注册模块
    register_mybatis   //注册mybatis
}
