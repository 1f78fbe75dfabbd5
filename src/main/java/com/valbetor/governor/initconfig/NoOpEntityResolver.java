package com.valbetor.governor.initconfig;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 不加载任何外部实体(如Hibernate的DTD), 每个实体都解析为空内容.
 */
public class NoOpEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
