/*
 * Applies an uploaded, encrypted upgrade package. It fetches the stored file named by the
 * request's fileid, decrypts it to a zip under an updateFile directory and unpacks it. It then
 * hands the unpacked autoUpdate.xml to RepositoryUpgradeHelper, where doUpgradeXML checks
 * subsystem versions and collects task descriptions and autoUpgrade runs the version tasks. Each
 * outcome is added to the response as a Record/msg element, and any exception ends the request
 * with error number 1 and a hint.
 */
package com.valbetor.governor.upgrade.actor;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.RepositoryUpgradeHelper;
import com.valbetor.governor.util.FileHelper;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * File Upgrade Actor File
 * <p>
 * 此Task类旨在获取指定的升级文件，解密解压后根据autoUpdate.xml执行升级<br>
 * 此Task在实现本功能时典型代码路径为<br>
 * 1.页面传递Fileid 过来
 * 2.根据BimisFile接口获取文件的输入流,包含升级文件信息
 * 3.调用FileHelper对文件进行解密、解压，执行升级并返回升级信息
 * 
 */
public class ReadUpgradeFileActor extends Actor {
	
	private Log log = new Log(ReadUpgradeFileActor.class);

	/**
	 * upgrade SCR File
	 */
	@SuppressWarnings("unchecked")
	public Document doUpgradeSCR(){

		try {
			Element ele = req.getReqData();
			Element filename = ele.getChild("filename");
			//fileid and filename
			String fileid = filename.getAttributeValue("fileid");
			String name = filename.getAttributeValue("name");
			
			// A missing or non-numeric fileid throws here and ends in the catch block with error
			// number 1.
			Long fid = Long.parseLong(fileid);
			BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), fid);
			
			
			InputStream in = bf.getFileDataAsStream();
			
			//decrypt the inputstream to the zip and unzip it
			String updatePath=FileUtil.getHomePath() + ".."+File.separator+".." + File.separator + "updateFile";
			// The working directory lies two levels above the home path, in updateFile, and is
			// created on first use.
			File updateFile = new File(updatePath);
			if (!updateFile.exists()) {
				FileUtil.createDir(updatePath, false);
			}
			
			// Only the last path component of the uploaded name is kept, with .crs turned into
			// .zip; for example dir/patch.crs gives updateFile/patch.zip.
			String decryptFilePath = updatePath+ File.separator + new File(name).getName().replaceAll(".crs", ".zip");
			FileHelper.decryptFile(in, decryptFilePath);
			
			File unzipFile = FileHelper.unZipFile(decryptFilePath,null);
			File xml = FileHelper.findFileByName(unzipFile, "autoUpdate.xml");
			if (xml != null) {
				// A null map means a subsystem version mismatch or a failure inside doUpgradeXML,
				// and is reported below as a single message.
				Map<String, String> map = RepositoryUpgradeHelper.doUpgradeXML(xml);
				if (map != null) {
					List<UpgradeMsg> msgList = RepositoryUpgradeHelper.autoUpgrade(map);
					for (UpgradeMsg msg : msgList) {
						List<String> errorMsg = msg.getErrorMsg();
						List<String> upgradeMsg = msg.getUpgradeMsg();
						// Error and upgrade lists are read by the same index, so upgradeMsg must
						// hold at least as many entries as errorMsg; a null error entry marks a
						// step that succeeded, whose message then carries no reason.
						for (int i = 0; i < errorMsg.size(); i++) {
							String msgStr;
							if (errorMsg.get(i) != null) {
								// The text after the last dot of the task's class name gives its
								// simple name; for example
								// com.valbetor.abc.upgrade.UpgradeTask_1_0 yields UpgradeTask_1_0.
								msgStr = "子系统'" + msg.getSubName() + "'的'" + msg.getFileName().substring(msg.getFileName().lastIndexOf(".")+ 1) 
										+ "'类的" + msg.getDesc() + "功能" + upgradeMsg.get(i) + "原因是" + errorMsg.get(i);
							} else {
								msgStr = "子系统'" + msg.getSubName() + "'的'"+ msg.getFileName().substring(msg.getFileName().lastIndexOf(".")+ 1) 
										+ "'类的" + msg.getDesc() + "功能" + upgradeMsg.get(i);
							}
							req.addRspData(new Element("Record").addContent(new Element("msg").setText(msgStr)));
						}
					}
				} else {
					req.addRspData(new Element("Record").addContent(new Element("msg").setText("版本不符合或者拷贝升级文件失败")));
				}
			} else {
				req.addRspData(new Element("Record").addContent(new Element("msg").setText("找不到autoUpdate.xml文件，无法升级")));
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("1");
			setHintMsg("升级失败: " + e.getMessage());
			return req.getPkg();
		}
		
		setErrorNo("0");
		return req.getPkg();
	}

}
