/* Stand-in for the JRAF framework: beans that turn themselves into a <Record> element. */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;

import org.jdom.Element;

public interface XmlAble {

	Element toXmlList() throws BimisException;

	Element toXml() throws BimisException;
}
