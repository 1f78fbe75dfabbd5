/* Stand-in for the JRAF framework: JSON text of maps, beans, lists or JSON text, with json-lib. */
package com.valbetor.jraf.util;

import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class JsonUtil {

	public static String convertObject2Json(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof String) {
			return JSONSerializer.toJSON(o).toString();
		}
		if (o instanceof Collection || o.getClass().isArray()) {
			return JSONArray.fromObject(o).toString();
		}
		return JSONObject.fromObject(o).toString();
	}
}
