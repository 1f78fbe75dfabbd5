package com.valbetor.governor.actor;

import com.valbetor.governor.monitor.bean.MemoryInfoBean;
import com.valbetor.jraf.util.JsonUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器内存信息监控(单位: MB).
 */
public class MonitorInfoActor {

	private static final long MB = 1024 * 1024;

	/**
	 * 取得JVM及服务器物理内存信息, 以JSON写回.
	 */
	public void getServerInfos(HttpServletRequest request, HttpServletResponse response) throws IOException {
		MemoryInfoBean bean = new MemoryInfoBean();
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long max = rt.maxMemory();
		bean.setTotal(toMB(total));
		bean.setFree(toMB(free));
		bean.setUsed(toMB(total - free));
		bean.setjMax(toMB(max));
		bean.setjTotal(toMB(total));
		bean.setjFree(toMB(max - total + free));

		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			com.sun.management.OperatingSystemMXBean sos = (com.sun.management.OperatingSystemMXBean) os;
			long sTotal = sos.getTotalPhysicalMemorySize();
			long sFree = sos.getFreePhysicalMemorySize();
			bean.setsTotal(toMB(sTotal));
			bean.setsFree(toMB(sFree));
			bean.setsUsed(toMB(sTotal - sFree));
		}
		response.getWriter().write(JsonUtil.convertObject2Json(bean));
	}

	private static String toMB(long bytes) {
		return String.valueOf(bytes / MB);
	}
}
