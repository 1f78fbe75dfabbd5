package com.valbetor.governor.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valbetor.governor.GovernorTest;
import com.valbetor.jraf.web.processer.HtmlProcesserServlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.http.Part;

import org.jdom.Element;
import org.junit.Test;

public class FrameworkActorTest extends GovernorTest {

	/** 许可文件经上传存入主目录；替身校验返回"no" */
	@Test
	public void uploadLicenseStoresTheFileAndAnswersNo() throws Exception {
		byte[] licence = "<license><system>governor</system></license>".getBytes("UTF-8");
		Call upload = new Call();
		Part part = mock(Part.class);
		when(part.getSubmittedFileName()).thenReturn("license.xml");
		when(part.getInputStream()).thenReturn(new ByteArrayInputStream(licence));
		when(upload.request.getContentType()).thenReturn("multipart/form-data; boundary=x");
		when(upload.request.getParts()).thenReturn(Collections.singletonList(part));
		String fileId = upload.post(new HtmlProcesserServlet()).output().trim();

		Element head = callActor(FrameworkActor.class.getName(), "uploadLicense", "<subname>governor</subname>"
				+ "<filename fileid=\"" + fileId + "\" name=\"license.xml\"/>").getRootElement().getChild("Head");
		assertEquals("0", head.getChildText("ErrorNo"));
		assertEquals("no", head.getChildText("HintMsg"));
		assertArrayEquals(licence, Files.readAllBytes(new File(root, "WEB-INF/valbetor/suncrs_license.xml").toPath()));
	}
}
