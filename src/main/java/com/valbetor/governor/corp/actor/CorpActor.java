/*
 * Serves operator (corp) records for request-driven actions: paged and unpaged listing,
 * create-or-update with two optional logo images, batch delete and batch status change, detail
 * lookup and a code-uniqueness check. Every public action reads its input from req, runs named SQL
 * through commonDao, and writes results or a retCode/retMessage pair back into req. Logo bytes go
 * into the record on save, and on detail lookup they are written out as files under the web root
 * so the response can carry their paths. Batch delete and status change each run in a single
 * transaction.
 */
package com.valbetor.governor.corp.actor;

import com.valbetor.funcpub.util.FileHelper;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class CorpActor extends Actor{
	/**
	 * Prefix prepended to each named-SQL id used here, e.g. corpSql + "getCorp".
	 */
	public static final String corpSql = "com.valbetor.governor.mybatis.public.corp.";
	
	private Log log = new Log(CorpActor.class);
	
	/**
	 * Logo size limit in kilobytes, shared by the check in convertFileToByte and the error message
	 * text.
	 */
	public final int imgSize = 65;


	// 运营方列表条件查询
	@SuppressWarnings("unchecked")
	public void queryCorpList() throws JDOMException {
		String corpCode = req.getReqDataStr("corpCode");
		corpCode = StringUtil.isNullOrEmpty(corpCode) ? "" : req
				.getReqDataStr("corpCode");
		String corpName = req.getReqDataStr("corpName");
		corpName = StringUtil.isNullOrEmpty(corpName) ? "" : req
				.getReqDataStr("corpName");
		// Blank filters are left out of params rather than sent as empty patterns; non-blank ones
		// are trimmed and wrapped in % for a contains-match.
		HashMap<String , Object> params = new HashMap<String, Object>();
		if (!StringUtil.isNullOrEmpty(corpCode)) {
			params.put("corpCode", "%"+corpCode.trim()+"%");
		}
		if (!StringUtil.isNullOrEmpty(corpName)) {
			params.put("corpName","%"+corpName.trim()+"%");
		}
		String corpcodeOrName = req.getReqDataStr("corpcodeOrName");
		if(!StringUtil.isNullOrEmpty(corpcodeOrName)){
			params.put("corpcodeOrName","%"+corpcodeOrName.trim()+"%");
		}
		List<Map<String,Object>> result = null;
		try {
			result = commonDao.queryByNamedSqlForListWithPage(corpSql + "queryCorplistPage", req.getReqPageInfo(), params);
			// Rewrites each row's corpCreatetime Timestamp in place as a "yyyy-MM-dd HH:mm:ss"
			// string before the rows are turned into XML.
			for(int i=0; result != null && i<result.size(); i++){
				Map<String, Object> corporation = result.get(i);
				if(corporation !=null && corporation.get("corpCreatetime")!=null){
					Timestamp timestamp = (Timestamp) corporation.get("corpCreatetime");
					Date corpCreateTime=new Date(timestamp.getTime());
					String dateStr = DatetimeUtil.formatDate(corpCreateTime, "yyyy-MM-dd HH:mm:ss");
					corporation.put("corpCreatetime", dateStr);
				}
			}
		} catch (BimisException e) {
			catchException(e);
		}
		// Paging totals are read from commonDao after the paged query has run.
		req.addRspData(XmlUtil.createDataObjectElementWithPage(result, commonDao.getRecordCount(), commonDao.getPageSize(), commonDao.getPageNo()).removeContent());
	}
	//添加运营方时列表选择查询
	@SuppressWarnings({ "unchecked"})
	public void selectCorpList() throws JDOMException, BimisException {

		HashMap<String , Object> params = new HashMap<String, Object>();
		// Reuses the paged list query without page info, filtered only by disable = "1", to feed a
		// selection list.
		params.put("disable", "1");
		Element result = commonDao.queryByNamedSql(corpSql + "queryCorplistPage", params );
		req.addRspData(result.removeContent());

	}
	//新建或修改运营方
	public void saveOrUpdateCorp() throws JDOMException, IOException {
		HashMap<String, Object> params=( HashMap<String, Object>) req.getReqDataMap();
		List loginlogoList =  req.getReqData().getChildren("corpLoginlogo");
		List indexlogoList =  req.getReqData().getChildren("corpIndexlogo");
		// A logo is converted only when exactly one element is present. An oversized image ends
		// the request with code 300 before anything is written to the database.
		if(loginlogoList.size()==1){
			Element corpLoginlogo = (Element) loginlogoList.get(0);
			try{
				params.put("corpLoginlogo", convertFileToByte(corpLoginlogo)); 
			}catch(BimisException e){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "图片大小不能超过"+imgSize+"k");
				return;
			}
		}
		if(indexlogoList.size()==1){
			Element corpIndexlogo = (Element)req.getReqData().getChildren("corpIndexlogo").get(0);
			try{
				params.put("corpIndexlogo", convertFileToByte(corpIndexlogo)); 
			}catch(BimisException e){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage",  "图片大小不能超过"+imgSize+"k");
				return;
			}
		}
		
		try {
			String corpCode = req.getReqDataStr("corpCode");
			// An existing row with this code selects the edit statements; otherwise the add
			// statements run. corpCreatetime is set to now in both branches.
			Integer n = commonDao.getSqlSession().selectOne("com.valbetor.governor.mybatis.public.corp.checkCorpUnique",corpCode);
			params.put("corpCreatetime", new Date());
			if(n>0){
				commonDao.updateByNamedSql(corpSql + "editCorp", params);
				commonDao.insertByNamedSql(corpSql + "editArea", params);
			}else{
				commonDao.insertByNamedSql(corpSql + "addCorp", params);
				commonDao.insertByNamedSql(corpSql + "addArea", params);
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
		}
	}
	//删除运营方
	public void delCorp() throws Exception {
		List<String> corpCodes = req.getReqDataTexts("paramp");
		try {
			// All codes are processed in one transaction, and each code runs a corp statement and
			// an area statement. Any BimisException rolls everything back and is rethrown, so the
			// success codes are set only after a commit.
			commonDao.beginTransaction();
			for(String corpCode:corpCodes){
				commonDao.updateByNamedSql(corpSql + "delCorp", corpCode);
				commonDao.insertByNamedSql(corpSql + "delArea", corpCode);
			}
			commonDao.commitTransaction();	
		} catch (BimisException e) {
			commonDao.rollBack();
			throw new Exception(e);
		}
		req.addRspData("retCode", "200");
		req.addRspData("retMessage", "操作成功");
	}
	//修改可用状态
	public void updateCorp() throws Exception {
		List<String> corpCodes = req.getReqDataTexts("paramp");
		try {
			// Same transactional pattern as delCorp, using the updateCorp and updateArea
			// statements for each code.
			commonDao.beginTransaction();
			for(String corpCode:corpCodes){
				commonDao.updateByNamedSql(corpSql + "updateCorp", corpCode);
				commonDao.insertByNamedSql(corpSql + "updateArea", corpCode);
			}
			commonDao.commitTransaction();	
		} catch (BimisException e) {
			commonDao.rollBack();
			throw new Exception(e);
		}
		req.addRspData("retCode", "200");
		req.addRspData("retMessage", "操作成功");
	}

	// 查询运营方详情，并将logo写入web目录后返回其路径
	@SuppressWarnings("unchecked")
	public void getCorp() throws BimisException, JDOMException, IOException {
		String corpCode = req.getReqDataStr("corpCode");
		List<Map<String, Object>> result = commonDao.queryByNamedSqlForList(
				corpSql + "getCorp", corpCode);
		// Only the first row is rewritten. Each logo present is written to
		// <webPath>/corpImages/<corpCode>/, and its field is replaced by a relative path, e.g.
		// code ABC gives "\corpImages\ABC\loginlogo.jpg" once "//" becomes "\".
		Map<String, Object> map = result.get(0);
		String webPath = FileUtil.getContextRealPath();
		if (map.get("corpLoginlogo") != null) {
			byte[] loginlogo = (byte[]) map.get("corpLoginlogo");
			// Validates the target directory before writing, so a code such as "../x" that
			// resolves outside corpImages stops the lookup with a BimisException.
			checkCorpImageDir(webPath, corpCode);
			String loginlogo_path = "//corpImages//" + corpCode;
			String loginlogo_name = "loginlogo.jpg";
			FileHelper.WriteByteToFile(loginlogo, webPath + loginlogo_path,
					loginlogo_name);
			map.put("corpLoginlogo", (loginlogo_path + "//" + loginlogo_name)
					.replace("//", "\\"));
		}
		if (map.get("corpIndexlogo") != null) {
			byte[] indexlogo = (byte[]) map.get("corpIndexlogo");
			checkCorpImageDir(webPath, corpCode);
			String indexlogo_path = "//corpImages//" + corpCode;
			String indexlogo_name = "indexlogo.jpg";
			FileHelper.WriteByteToFile(indexlogo, webPath + indexlogo_path,
					indexlogo_name);
			map.put("corpIndexlogo", (indexlogo_path + "//" + indexlogo_name)
					.replace("//", "\\"));
		}
		req.addRspData(XmlUtil.createDataObjectElement(result).removeContent());
	}

	// 确认运营方图片目录位于corpImages目录之内
	private void checkCorpImageDir(String webPath, String corpCode)
			throws IOException, BimisException {
		// Canonical paths resolve "." and ".." segments. The directory is accepted only if it
		// equals the base or lies beneath base plus the separator, which also rejects a sibling
		// like "corpImagesX".
		String base = new File(webPath + "//corpImages").getCanonicalPath();
		String dir = new File(webPath + "//corpImages//" + corpCode).getCanonicalPath();
		if (!dir.equals(base) && !dir.startsWith(base + File.separator)) {
			throw new BimisException("", "运营方编号不合法");
		}
	}

	// 检验corpCode是否唯一
	public void checkCorpUnique() throws BimisException, JDOMException {
		String corpCode = req.getReqDataStr("corpCode");
		// An empty code skips the query and reports unique ("1"). A count above zero reports "0".
		Integer n=0;
		if(!StringUtil.isNullOrEmpty(corpCode)){
			n = commonDao.getSqlSession().selectOne(
				"com.valbetor.governor.mybatis.public.corp.checkCorpUnique",
				corpCode);
		}
		if (n > 0) {
			req.addRspData("isUnique", "0");
		} else {
			req.addRspData("isUnique", "1");
		}
	}

	// 根据fileid获取图片并转为字节流
	public byte[] convertFileToByte(Element ele) throws BimisException,
			JDOMException, IOException {
		// Looks up the uploaded file by the numeric fileid attribute and parses it with
		// Long.parseLong. The stream is closed in finally whether reading succeeds or fails.
		String fileid = ele.getAttributeValue("fileid");
		InputStream is = null;
		try {
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(),
					Long.parseLong(fileid));
			// The size is divided with integer division, so fractions of a kilobyte are dropped.
			// For example, 66,559 bytes gives 65 and passes, while 67,584 bytes gives 66 and is
			// rejected.
			if ((int) file.getSize() / 1024 > imgSize) {
				throw new BimisException("", "图片大小不能超过"+imgSize+"k");
			}
			is = file.getFileDataAsStream();
			return FileHelper.InputStreamTOByte(is);
		} catch (IOException e) {
			log.logError(e.getMessage());
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

}
