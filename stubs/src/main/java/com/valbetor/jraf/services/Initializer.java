/* Stand-in for the JRAF framework: a start-up step listed in config.xml config/initializers/initializer. */
package com.valbetor.jraf.services;

import org.jdom.Element;

public interface Initializer {

	void onInit(Element stepConf) throws Exception;

	void onDestroy(Element stepConf) throws Exception;
}
