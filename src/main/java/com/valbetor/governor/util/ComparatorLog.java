/*
 * Orders LogBean objects by log date and, for equal dates, by log name; arguments of any other
 * type throw ClassCastException.
 */
package com.valbetor.governor.util;

import com.valbetor.governor.bean.LogBean;

import java.util.Comparator;

public class ComparatorLog implements Comparator {
	public int compare(Object o1, Object o2) {
		LogBean log1 = (LogBean) o1;
		LogBean log2 = (LogBean) o2;
		int result =log1.getLogDate().compareTo(log2.getLogDate());
		if(result==0)
		{ 
			//如果日期相同则按日志名称排
			result=log1.getLogName().compareTo(log2.getLogName());
		}
		return result;
	}

}
