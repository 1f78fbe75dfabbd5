/*
 * Reads and updates system parameters. getSyspara takes the parameter types from the
 * "pcmc,sysparaType" dictionary and queries the parameters of each type. For each type it adds one
 * Record element holding the type's label and its rows. updateSyspara writes every submitted
 * code/value pair inside one transaction, hashing userDefaultPwd with MD5 first. It then refreshes
 * the parameter service before committing.
 */
package com.valbetor.governor.syspara.actor;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SysparaActor extends Actor {

	public static final String nameSql = "com.valbetor.funcpub.mybatis.public.syspara.";
	
	public void getSyspara() throws Exception {
		Map<String, String> paraTypeMap = ParameterService.getDictDataOptions("pcmc,sysparaType");
		
		for(String key :  paraTypeMap.keySet()) {
			//过滤掉下拉框选择的元素，选择所有
			if("%".equals(key)) {
				continue;
			}
			
			Element paraType = new Element("paraType");
			// The dictionary value becomes the displayed label, while the key is what the per-type
			// query filters on.
			paraType.setText(paraTypeMap.get(key));
			
			List<HashMap<String, Object>> result = commonDao.queryByNamedSqlForList(nameSql + "querySysparaByParaType", key);
			
			System.err.println("key:" +key );
			for(HashMap<String, Object> map : result){
				if("userDefaultPwd".equals(map.get("paraCode"))||"M".equals(map.get("paraType"))) {
					String userDefaultPwd = (String)map.get("paraValue");
					map.put("paraValue" , userDefaultPwd);
				}
			}
			
			Element record = new Element("Record");
			record.addContent(paraType);
			// removeContent moves the row elements under the Record, next to the paraType label.
			record.addContent(XmlUtil.createDataObjectElement(result).removeContent());
			req.addRspData(record);
		}
	}  
	
	
	public void updateSyspara() throws JDOMException {
		try {
			Map<String, String> dataMap = req.getReqDataMap();

			HashMap<String, String> params = new HashMap<String, String>();

			commonDao.beginTransaction();

			for (Map.Entry<String, String> entry : dataMap.entrySet()) {
				String paraCode = entry.getKey();
				String paraValue = entry.getValue();
				params.clear();
				if ("userDefaultPwd".equals(paraCode)) {
					// Only userDefaultPwd is stored as its MD5 hash; all other values are stored
					// exactly as submitted.
					paraValue = Crypto.encodeMD5(paraValue);
				}

				// These lower-case keys are the names the updateSyspara statement receives for
				// every row.
				params.put("paracode", paraCode);
				params.put("paravalue", paraValue);
				commonDao.updateByNamedSql(
						nameSql + "updateSyspara", params);
			}

			// 执行参数刷新服务
			new ParameterService().refresh("para");

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功");
			req.addRspData("forwardUrl", "");
			commonDao.commitTransaction();
		} catch (Exception e) {
			// Any failure, including one during the refresh, rolls back every row written so far
			// in the loop.
			commonDao.rollBack();
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败");
		}
	}
}
