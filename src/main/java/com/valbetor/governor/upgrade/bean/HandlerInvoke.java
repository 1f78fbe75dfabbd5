package com.valbetor.governor.upgrade.bean;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * XML元素处理回调接口.
 * @param <T> 处理结果类型
 */
public interface HandlerInvoke<T> {  
	   /** 
	  * 处理给定的XML元素
	  * @param handlerList 元素迭代器
	  * @return 处理结果
	  */  
	T invoke(Iterator<Element> handlerList);
}
