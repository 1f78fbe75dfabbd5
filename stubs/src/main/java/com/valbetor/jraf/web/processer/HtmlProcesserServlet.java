/* Stand-in for the JRAF framework: the actor servlet.
 * - POST of an XML package (text/xml, UTF-8):
 *   <Pkg><Head><Actor>class</Actor><Method>name</Method><PageNo/><PageSize/></Head><ReqData>...</ReqData></Pkg>
 *   The actor runs in the thread's JRAF session: committed when it returns, rolled back when it throws.
 *   Answer: the package with <Head><ErrorNo/><HintMsg/></Head> and <RspData>, or the file the actor named
 *   with addRspFilePathName (as an attachment).
 * - POST of multipart/form-data: every file part goes into the file store; answer (text/plain) the new
 *   file ids, separated by commas.
 */
package com.valbetor.jraf.web.processer;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SmartUpload;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

@MultipartConfig
public class HtmlProcesserServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Log log = new Log(HtmlProcesserServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String type = request.getContentType();
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			upload(request, response);
		} else {
			callActor(request, response);
		}
	}

	private void upload(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		StringBuilder ids = new StringBuilder();
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() == null) {
				continue;
			}
			InputStream in = part.getInputStream();
			try {
				ids.append(ids.length() > 0 ? "," : "").append(BimisFile.store(in));
			} finally {
				in.close();
			}
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().write(ids.toString());
	}

	private void callActor(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Document pkg;
		try {
			SAXBuilder builder = new SAXBuilder(false);
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource source = new InputSource(request.getInputStream());
			source.setEncoding(request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding());
			pkg = builder.build(source);
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "请求报文不是XML: " + e.getMessage());
			return;
		}
		PkgUtil req = new PkgUtil(pkg, request);
		Element head = req.getHead();
		String actorClass = head.getChildTextTrim("Actor");
		String method = head.getChildTextTrim("Method");
		Object result = null;
		boolean ok = false;
		JrafSession session = JrafSessionFactory.getInstance().openSession();
		try {
			result = Actor.callActor(actorClass, method, req, new CommonDao(session));
			session.commit();
			ok = true;
			if (head.getChild("ErrorNo") == null) {
				head.addContent(new Element("ErrorNo").setText("0"));
			}
		} catch (Throwable e) {
			log.logError("调用" + actorClass + "." + method + "出错", e);
			session.rollbackIfExist();
			head.removeChild("ErrorNo");
			head.removeChild("HintMsg");
			head.addContent(new Element("ErrorNo").setText("1"));
			head.addContent(new Element("HintMsg").setText(e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
		} finally {
			session.close();
		}
		if (ok && req.getRspFilePath() != null) {
			SmartUpload su = new SmartUpload();
			su.initialize(getServletContext(), request, response);
			su.setContentDisposition(null);
			su.setBrowseType(request.getHeader("User-Agent"));
			su.downloadFile(req.getRspFilePath(), null, req.getRspFileName());
			return;
		}
		Document answer = ok && result instanceof Document ? (Document) result : req.getPkg();
		response.setContentType("text/xml; charset=UTF-8");
		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		new XMLOutputter(format).output(answer, response.getOutputStream());
	}
}
