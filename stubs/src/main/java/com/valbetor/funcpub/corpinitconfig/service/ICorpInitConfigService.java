/* Stand-in for the funcpub module (com.valbetor.funcpub): configuration of the corporation-initialisation functions. */
package com.valbetor.funcpub.corpinitconfig.service;

import com.valbetor.jraf.BimisException;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public interface ICorpInitConfigService {

	void delInitConfig(List<String> functionIds) throws BimisException;

	Element queryInitConfigListPage(Map<String, Object> params, Element pageInfo) throws BimisException;

	Element getCorpInitConfig(Long functionId);

	void saveOrUpdateInitConfig(Map params) throws BimisException;
}
