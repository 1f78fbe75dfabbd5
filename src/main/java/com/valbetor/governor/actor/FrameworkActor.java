package com.valbetor.governor.actor;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class FrameworkActor extends Actor {
    
	/**
	 * 验证框架证书
	 */
    public Document uploadLicense() {
        CommonDao commonDao = null;
        try {
            commonDao = new CommonDao(JrafSession.getCurrentRootSession());
            String sysName = req.getReqDataStr("subname");
            Element ele = req.getReqData();
            @SuppressWarnings("unchecked")
			List<Element> filenamelist = ele.getChildren("filename");
            for (Element filename : filenamelist) {
                String fileid = filename.getAttributeValue("fileid");
                Long fid = Long.parseLong(fileid);
                BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), fid);
                //上传文件
                InputStream in = bf.getFileDataAsStream();
                String outPath = FileUtil.getHomePath() + File.separator + "suncrs_license.xml";
                File file = new File(outPath);
                FileOutputStream out = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int b;
                while ((b = in.read(buf)) > 0) {
                    out.write(buf, 0, b);
                }
                out.close();
                in.close();
            }
            FrameWorkConfiguration config = new FrameWorkConfiguration();
            config.onInit(null);
            if(!FrameWorkConfiguration.verifyAction(sysName)){
            	setHintMsg("no");
            }else{
            	setHintMsg("yes");
            }
            
            setErrorNo("0");
        } catch (Exception e) {
            super.catchException(e);
        }
        return req.getPkg();
    }
}
