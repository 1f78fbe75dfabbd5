/* Stand-in for the JRAF framework: sends a file to the browser as an attachment. */
package com.valbetor.jraf.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SmartUpload {

	private ServletContext context;
	private HttpServletResponse response;
	private String contentDisposition;
	private String browseType;

	public void initialize(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		this.context = context;
		this.response = response;
	}

	/** 为null时取"attachment;" */
	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	/** 浏览器User-Agent, 决定非ASCII文件名的写法 */
	public void setBrowseType(String userAgent) {
		this.browseType = userAgent;
	}

	/** 以附件name下载文件(contentType为null时按文件名判断) */
	public void downloadFile(String path, String contentType, String name) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("文件不存在: " + path);
		}
		if (name == null || name.length() == 0) {
			name = file.getName();
		}
		if (contentType == null) {
			contentType = context == null ? null : context.getMimeType(name);
		}
		response.setContentType(contentType == null ? "application/x-msdownload" : contentType);
		String encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		String disposition = contentDisposition == null ? "attachment;" : contentDisposition;
		if (browseType != null && browseType.contains("Firefox")) {
			response.setHeader("Content-Disposition", disposition + " filename*=UTF-8''" + encoded);
		} else {
			response.setHeader("Content-Disposition", disposition + " filename=\"" + encoded + "\"");
		}
		response.setHeader("Content-Length", String.valueOf(file.length()));
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = response.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}
