/*
 * Serves a configuration console: invokeServletMethod picks a handler from the actorName
 * parameter, and handlers either read config.xml or proxool-config.xml from the home path into
 * beans set as request attributes before forwarding to a JSP, or write edited values back into
 * config.xml and reply with JSON. Log files under the web app's /log directory are listed, sized
 * and downloaded, and the log level is switched through Log4jUtil. Other public methods answer
 * through the inherited req package: bank logo listing, checks and uploads, and comparing
 * seq_block idx values with each table's key maximum. Files are reread on each call, so a
 * configServlet save shows on the next getConfigInfo.
 */
package com.valbetor.governor.actor;

import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.governor.bean.ConfigBean;
import com.valbetor.governor.bean.DatabaseBean;
import com.valbetor.governor.bean.LogBean;
import com.valbetor.governor.util.ComparatorLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log4jUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.web.SmartUpload;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.xml.XMLSerializer;

import org.apache.log4j.Logger;
import org.dom4j.io.SAXReader;
import org.hibernate.Session;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Relies on members of Actor (req, commonDao, catchException, setErrorNo, setHintMsg); the
 * Document-returning methods add Record elements to req and hand back req.getPkg().
 */
public class InitConfigActor extends Actor {

    /**
     * Several catch blocks below log only a fixed message through this logger and drop the
     * exception itself.
     */
    private static Logger log = Logger.getLogger(InitConfigActor.class);

    /**
     * These four paths are relative to the web application root and go straight to
     * getRequestDispatcher, so each must name a page under the deployed context.
     */
    private static String dataSourceForward = "/governor/datasource/connpool.jsp";// DataSource配置
    private static String configInfo = "/governor/provider/dsprovider.jsp";// 平台配置
    private static String getSysParamInfo = "/governor/filestore/temppath.jsp";// 系统参数配置
    private static String governor_items_log = "/governor/include/governor_items_log.jsp";
    @Override
    public void invokeServletMethod(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // An actorName matching no branch, or a missing one, runs nothing and leaves the response
        // empty.
        String method = request.getParameter("actorName");
        // Read for every request but used only by the getConfigInfo branch.
        String forword = request.getParameter("forword");
        if ("listMenuAll".equals(method)) 
        {
            // Writes its JSON straight to the response, so this branch does not forward.
            listMenuAll(request, response);
        } else if ("getConfigInfo".equals(method)) 
        {
            getConfigInfo(request, response);
            // Example: forword "/governor/provider/other.jsp" replaces the default, while
            // "/admin/x.jsp" or "/governor/../WEB-INF/web.xml" leaves the default page in place.
            String target = configInfo;
            // 只转到页面目录下，且只作用于本次请求
            if (!StringUtil.isNullOrEmpty(forword) && forword.startsWith("/governor/") && !forword.contains(".."))
            {
                target = forword;
            }
            // The target page reads the ConfigBean that getConfigInfo stored under the attribute
            // name configInfo.
            request.getRequestDispatcher(target).forward(request, response);
        } else if ("configServlet".equals(method)) 
        {
            // configServlet writes its own JSON reply in a finally block, so nothing follows it
            // here.
            configServlet(request, response);
        } else if ("getDataSourceInfo".equals(method))
        {
            getDataSourceInfo(request, response);
            // The pool page reads the DatabaseBean stored as sourceInfo; if reading fails it still
            // gets whatever bean ReaderXml returned.
            request.getRequestDispatcher(dataSourceForward).forward(request,
                    response);
        } else if ("getSysParamInfo".equals(method)) 
        { // getConfigInfo
            // Loads the same ConfigBean as the getConfigInfo branch; only the page it is shown on
            // differs.
            getConfigInfo(request, response);
            request.getRequestDispatcher(getSysParamInfo).forward(request,
                    response);
        } else if ("getLogList".equals(method)) 
        {
            // recordList is set only when at least one log file is found, so the page must cope
            // with the attribute being absent.
            getLogList(request, response);
            request.getRequestDispatcher(governor_items_log).forward(request, response);
        } else if ("setLogLevel".equals(method))
        {
            setLogLevel(request, response);
        }
        
     }
     
  //文件日志相关方法
    private void setLogLevel(HttpServletRequest request,HttpServletResponse response) throws IOException{
        // Raw JSON text rather than a serialized map; msgCode 0 marks failure and 1 success.
        String message = "{\"msgCode\":\"0\",\"message\":\"设置失败\"}";
        String type = request.getParameter("type");
        // Any type other than doDebug, doInfo or doWarn, including a missing parameter, falls
        // through to the error level.
        if("doDebug".equals(type)){
            doDebug();
        }else if("doInfo".equals(type)) {
            doInfo();
        }else if("doWarn".equals(type)){
            doWarn();
        }else {
            doError();
        }
        // Reached once the chosen level method returns; an unchecked exception from it propagates
        // instead of producing this reply.
        message = "{\"msgCode\":\"1\",\"message\":\"设置成功\"}";
        response.getWriter().write(message);
    }
    //获得数据源配置信息
    public void getDataSourceInfo(HttpServletRequest request,
            HttpServletResponse response) {
        try {
            // ReaderXml handles its own node-read failures, so this catch only sees what escapes
            // it.
            DatabaseBean bean = ReaderXml();
            request.setAttribute("sourceInfo", bean);
        } catch (Exception e) {
            super.catchException(e);
        }
    }

    /**
     * Reads each proxool setting by XPath from proxool-config.xml under the home path. A failure
     * in any node read is logged and the blank bean created before the try is returned, so callers
     * never receive null.
     */
    public static DatabaseBean ReaderXml() {
        String path = FileUtil.getHomePath() + "proxool-config.xml";
        Document document = JDomUtil.getDocument(new File(path));
        JDomUtil jdomUtil = new JDomUtil(document);
        DatabaseBean databaseBean = new DatabaseBean();
        String isJDBmonitor = "false";
        try {
            String driverURL = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/driver-url");
            String userName = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/driver-properties/property[2]/@value");
            String dbDriver = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/driver-class");
            String testSQL = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/house-keeping-test-sql");
            String testBeforeUse = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/test-before-use");
            String testAfterUse = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/test-after-use");
            String verbose = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/verbose");
            String trace = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/trace");
            String sleepTime = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/house-keeping-sleep-time");
            String maxConnLifetime = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/maximum-connection-lifetime");
            String maxConn = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/maximum-connection-count");
            String minConn = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/minimum-connection-count");
            String buildThrottle = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/simultaneous-build-throttle");
            String startedThreshold = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/recently-started-threshold");
            String maxActiveTime = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/maximum-active-time");
            String prototypeCount = jdomUtil
                    .getSingleNodeString("/proxool-config/proxool/prototype-count");
            if (driverURL.indexOf("listenerconfig=") != -1) {
                String driverURLs[] = driverURL.split("url=");
                // With no "url=" in the text this index is out of range, the catch logs it, and
                // the blank bean is returned.
                driverURL = driverURLs[1];
                dbDriver = getDbDriver();
                isJDBmonitor = "true";
            }
            // Replaces the bean with a new one holding type, server and database name, so it must
            // run before the setters below or their values would be lost.
            databaseBean = determineBaseBean(driverURL);
            databaseBean.setDbDriver(dbDriver);
            databaseBean.setUserName(userName);
            databaseBean.setDriverURL(driverURL);
            databaseBean.setTestSQL(testSQL);
            databaseBean.setTestBeforeUse(testBeforeUse);
            databaseBean.setTestAfterUse(testAfterUse);
            databaseBean.setVerbose(verbose);
            databaseBean.setTrace(trace);
            databaseBean.setSleepTime(sleepTime);
            databaseBean.setMaxConnLifetime(maxConnLifetime);
            databaseBean.setMaxConn(maxConn);
            databaseBean.setMinConn(minConn);
            databaseBean.setBuildThrottle(buildThrottle);
            databaseBean.setStartedThreshold(startedThreshold);
            databaseBean.setMaxActiveTime(maxActiveTime);
            databaseBean.setPrototypeCount(prototypeCount);
            databaseBean.setIsJDBmonitor(isJDBmonitor);
        } catch (Exception e) {
            log.error("操作失败");
        }
        return databaseBean;
    }

    public static DatabaseBean determineBaseBean(String driverURL) {
        DatabaseBean databaseBean = new DatabaseBean();
        if (!StringUtil.isNullOrEmpty(driverURL)) {
            String strs[] = driverURL.split(":");
            if (strs.length >= 2) {
                if (strs[1].equalsIgnoreCase("oracle")) {
                    String dbName = strs[strs.length - 1];
                    String serverAddr = null;
                    // When the URL has only two segments, the server stays null and the name is
                    // the type segment itself.
                    if (strs.length >= 3) {
                        String part = strs[strs.length - 3];
                        if (part.indexOf("@") > -1) {
                            serverAddr = part.substring(1);
                        } else {
                            serverAddr = part;
                        }
                    }
                    databaseBean.setServerAddr(serverAddr);
                    databaseBean.setDbName(dbName);
                }
                if (strs[1].equalsIgnoreCase("db2")) {
                    String serverAddr = driverURL.substring(
                            driverURL.indexOf("//") + 2,
                            driverURL.lastIndexOf("/"));
                    int end = driverURL.lastIndexOf(":") > driverURL.lastIndexOf("/") ? driverURL.lastIndexOf(":") : driverURL.length();
                    String dbName = driverURL.substring(
                            driverURL.lastIndexOf("/") + 1, end);
                    databaseBean.setServerAddr(serverAddr);
                    databaseBean.setDbName(dbName);
                }
                if (strs[1].equalsIgnoreCase("mysql")) {
                    String serverAddr = driverURL.substring(
                            driverURL.indexOf("//") + 2,
                            driverURL.lastIndexOf("/"));
                    int end = driverURL.lastIndexOf("?") > -1 ? driverURL.lastIndexOf("?") : driverURL.length();
                    String dbName = driverURL.substring(
                            driverURL.lastIndexOf("/") + 1, end);
                    databaseBean.setServerAddr(serverAddr);
                    databaseBean.setDbName(dbName);
                }
                // Stored as written, for example "MySQL" keeps its case, since the comparisons
                // above ignore case; types other than the three handled get a type but no server
                // or name.
                databaseBean.setDbType(strs[1]);
            }
        }
        // Null or empty input, or text without a colon, yields a bean with nothing set.
        return databaseBean;
    }

    public static String getDbDriver() {
        // String.replace changes every occurrence, so a home path such as "/app/WEB-INF/valbetor/"
        // becomes "/app/WEB-INF/classes/jdbmonitor.xml".
        String path = FileUtil.getHomePath().replace("valbetor", "classes")
                + "jdbmonitor.xml";
        Document document = JDomUtil.getDocument(new File(path));
        JDomUtil jdomUtil = new JDomUtil(document);
        String dbDriver = null;
        try {
            // Takes the class attribute of the first matching JdbcDriver; null is returned when
            // the lookup throws.
            dbDriver = jdomUtil.getSingleNodeString("/config/JdbcDrivers/JdbcDriver/@class");
        } catch (JDOMException e) {
            log.error("操作失败");
        }
        return dbDriver;
    }
  
    // 获得左节点菜单
    public void listMenuAll(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Unlike the other handlers, a missing or malformed menu file throws out of this method
        // rather than going to catchException.
        String path = FileUtil.getContextRealPath()
                + "/WEB-INF/config/menus/config_menus.xml";
        SAXReader reader = new SAXReader();
        org.dom4j.Document document = reader.read(new File(path));
        String xml = document.asXML();
        // json-lib's XMLSerializer turns the menu XML into JSON, and that text is passed through
        // JsonUtil.convertObject2Json before it is written.
        String xmlJson = new XMLSerializer().read(xml)
                .toString();
        response.getWriter().write(JsonUtil.convertObject2Json(xmlJson));
    }

    /*
     * 登陆时判断是否初次登陆
     */
    public Document isFirstLogin() {
        String firstLoginValue = null;
        Properties pro = null;
        try {
            // Properties.load reads the file as ISO-8859-1, and a missing isFirstLogin key gives a
            // null value for the firstlogin element.
            String path = FileUtil.getHomePath() + "suncrs_config.properties";
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(path));
            pro = new Properties();
            pro.load(in);// 装载属性
            in.close();
            firstLoginValue = pro.getProperty("isFirstLogin");
            req.addRspData(new Element("Record").addContent(new Element(
                    "firstlogin").setText(firstLoginValue)));
        } catch (Exception e) {
            super.catchException(e);
        }
        // Returned even after an exception, so the caller always gets the package, with or without
        // the Record.
        return req.getPkg();
    }

    /**
     * 
     * @mtd
     * @param request
     * @param response
     * @func 获取config.xml基本配置信息（平台配置初始数据）
     * 
     */
    public void getConfigInfo(HttpServletRequest request,
            HttpServletResponse response) {
        try {
            // readerConfigXml reports its own failures, so a bean is set here even when config.xml
            // could not be read.
            ConfigBean bean = readerConfigXml();
            request.setAttribute("configInfo", bean);
        } catch (Exception e) {
            super.catchException(e);
        }
    }

    /**
     * Reads eight settings from config.xml under the home path; writerConfigXML writes the same
     * XPaths, so a setting added here must be added there too. The provider is the type attribute
     * of DataSourceProvider, not element text.
     */
    public ConfigBean readerConfigXml() {
        String path = FileUtil.getHomePath() + "config.xml";
        Document document = JDomUtil.getDocument(new File(path));
        JDomUtil jdomUtil = new JDomUtil(document);
        ConfigBean bean = new ConfigBean();
        try {
            String temppath = jdomUtil
                    .getSingleNodeString("/config/temppath");
            String debug = jdomUtil
                    .getSingleNodeString("/config/debug");
            String appname = jdomUtil
                    .getSingleNodeString("/config/bimisconfig/appname");
            String sitename = jdomUtil
                    .getSingleNodeString("/config/bimisconfig/sitename");
            String bankpic = jdomUtil
                    .getSingleNodeString("/config/bimisconfig/bankpic");
            String dsprovider = jdomUtil
                    .getSingleNodeString("/config/bimisconfig/DataSourceProvider/@type");
            String applogpath = jdomUtil.getSingleNodeString("/config/bimisconfig/applogpath");
            String systempath = jdomUtil.getSingleNodeString("/config/bimisconfig/systempath");
            // Setters run only after all eight reads succeed, so a failed read leaves every field
            // of the returned bean unset.
            bean.setTemppath(temppath);
            bean.setDebug(debug);
            bean.setAppname(appname);
            bean.setSitename(sitename);
            bean.setBankpic(bankpic);
            bean.setDsprovider(dsprovider);
            bean.setApplogpath(applogpath);
            bean.setSystempath(systempath);

        } catch (Exception e) {
            super.catchException(e);
        }
        return bean;
    }

    /**
     * @mtd
     * @return
     * @func 获取已上传的银行logo图片名称，加入返回数据
     **/

    public Document getBankLogoFilePath()
    {
        String path = FileUtil.getContextRealPath();
        String paths[] = null;
        try
        {
            // readfile keys its map 0 to n-1 in the order files were found, which lets this loop
            // fetch entries by index.
            Map<Integer, String> map = InitConfigActor.readfile(path
                    + "/common/images/banklogo", null);
            for (int i = 0; i < map.size(); i++) 
            {
                // The regex matches "banklogo" followed by a slash or backslash; example:
                // ".../common/images/banklogo/sub/a.png" gives "sub/a.png" as the second part.
                paths = map.get(i).split("banklogo[\\\\/]");
                // If the banklogo directory does not exist, readfile returns the directory path
                // itself, which has no separator after "banklogo", so nothing is added.
                if (paths != null && paths.length > 1) 
                {
                    URLDecoder.decode(paths[1], "UTF-8");
                    req.addRspData(new Element("Record")   
                            .addContent(new Element("bankpics").
                                    setText(paths[1])));
                }
            }
        } 
        catch (Exception e)
        {
            super.catchException(e);
        }
        
        return req.getPkg();
    }

    /**
     * Collects every file below filepath, recursing into subdirectories. Each key is the map's
     * size at insertion, so keys stay consecutive from zero across recursion; a path that is not a
     * directory, including one that does not exist, is stored itself. File.list gives no ordering
     * guarantee, so entry order depends on the file system.
     */
    public static Map<Integer, String> readfile(String filepath,
            Map<Integer, String> pathMap) throws Exception {
        if (pathMap == null) {
            pathMap = new HashMap<Integer, String>();
        }
        File file = new File(filepath);
        if (!file.isDirectory()) {
            pathMap.put(pathMap.size(), file.getPath());
        } else if (file.isDirectory()) {
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File readfile = new File(filepath + "/" + filelist[i]);
                if (!readfile.isDirectory()) {
                    pathMap.put(pathMap.size(), readfile.getPath());

                } else if (readfile.isDirectory()) {
                    // Passes the same map down, so files in nested folders continue the numbering
                    // rather than starting over.
                    InitConfigActor
                            .readfile(filepath + "/" + filelist[i], pathMap);
                }
            }
        }
        return pathMap;
    }
    
    /**
     * @mtd
     * @func 检查重复上传的图片
     * 
     */ 
    public void checkBankpics() {
        // Only the last path segment is kept; example: "C:\pics\logo.png" is normalized to
        // "C:/pics/logo.png" and checked as banklogo/logo.png. Reply msg "0" means no such file,
        // otherwise the text asks whether to replace it. A null path throws into catchException
        // and adds no Record.
        try {
            String fullPath = "";
            String path = req.getReqDataStr("path");
            String normalized = path.replaceAll("\\\\", "/");
            String paths[] = normalized.split("/");
            if (paths != null && paths.length > 0) {
                fullPath = FileUtil.getContextRealPath()
                        + "/common/images/banklogo/"
                        + paths[paths.length - 1];
            }
            File file = new File(fullPath);
            if (!file.exists()) {
                req.addRspData(new Element("Record").addContent(new Element(
                        "msg").setText("0")));
            } else {
                String msg = "您上传的图片已存在，是否替换并覆盖？";
                req.addRspData(new Element("Record").addContent(new Element(
                        "msg").setText(msg)));
            }
        } catch (Exception e) {
            super.catchException(e);
        }
    }

    /**
     * @mtd
     * @return
     * @func 上传银行logo
     * 
     */ 
    public Document upload()
    {
        // Copies each stored file named by a filename child of the request data into the banklogo
        // directory. A bad fileid stops the loop through the catch, leaving earlier files already
        // written and the success message unset.
        try
        {
            String picspath = FileUtil.getContextRealPath()
                    + "/common/images/banklogo/";
            Element ele = req.getReqData();
            List<Element> filenamelist = ele.getChildren("filename");
            for (Element filename : filenamelist)
            {
                String fileid = filename.getAttributeValue("fileid");
                String name = filename.getAttributeValue("name");
                Long fid = Long.parseLong(fileid);
                BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), fid);
                InputStream in = bf.getFileDataAsStream();
                // getName keeps only the final segment, so "x/y/logo.png" is written as
                // banklogo/logo.png.
                String path = picspath + new File(name).getName();
                File checkFile = new File(path);
                // An existing file of the same name is deleted and then rewritten, which is the
                // replacement checkBankpics asks about.
                if(checkFile.exists())checkFile.delete();
                FileOutputStream out = new FileOutputStream(new File(path));
                try
                {
                    byte buf[] = new byte[1024];
                    int b;
                    // read returns -1 at end of stream, which ends the loop; the finally closes
                    // both streams even when a write fails.
                    while ((b = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, b);
                    }
                } finally
                {
                    out.close();
                    in.close();
                }
            }
            setErrorNo("0");
            setHintMsg("上传成功");
        } catch (Exception e)
        {
            super.catchException(e);
        }
        return req.getPkg();
    }

    /**
     * @mtd
     * @param path
     * @func 上传图片流
     * 
     */
    public void uploadPics(String path) throws Exception
    {
        // Copies a local file into the banklogo directory under the name getFileName derives; null
        // or empty input does nothing, and I/O errors propagate to the caller.
        if (path != null && path.length() > 0) {
            URLDecoder.decode(path, "UTF-8");
            File file = new File(path);
            String fileName = getFileName(path);
            String uploadPath = FileUtil.getContextRealPath()
                    + "/common/images/banklogo";
            InputStream is;
            is = new FileInputStream(file);
            File descFile = new File(uploadPath, fileName);
            OutputStream os = new FileOutputStream(descFile);
            byte[] buffer = new byte[1024];
            int length = 0;

            while (-1 != (length = is.read(buffer))) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();
        }

    }

    /**
     * @mtd
     * @param fullFilePath
     * @return
     * @func 从文件路径中获取文件名
     * 
     */
    public String getFileName(String fullFilePath) {
        // Splits only on "/": "a/b/c.png" gives "c.png", "a/b/" gives "b", a path using
        // backslashes comes back whole, and null or empty gives "".
        String fileName = "";
        try {
            if (fullFilePath != null && !"".equals(fullFilePath)) {
                String[] name = fullFilePath.split("/");
                fileName = name[name.length - 1];
            }
        } catch (Exception e) {
            super.catchException(e);
        }
        return fileName;
    }

    /**
     * 
     * @mtd
     * @func 平台配置页面基本信息保存
     * 
     */

    @SuppressWarnings("unchecked")
    public void configServlet(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A parameter missing from the request is null and writerConfigXML leaves that node
        // untouched, while an empty value overwrites it with empty text.
        Map<String, String> returnData = new HashMap<String, String>();
        try
        {
            String temppath = request.getParameter("temppath");
            String debug = request.getParameter("debug");
            String appname = request.getParameter("appname");
            String sitename = request.getParameter("sitename");
            String bankpic = request.getParameter("bankpic");
            String dsprovider = request.getParameter("dsprovider");
            String applogpath = request.getParameter("applogpath");
            String systempath = request.getParameter("systempath");
            String path = FileUtil.getHomePath() + "config.xml";
            boolean dbConf = writerConfigXML(path, temppath, debug, appname,
                    sitename, bankpic, dsprovider, applogpath, systempath);
            // BimisConf.refresh is called only after the file was written; msg 0 marks a
            // successful write and 1 a failed one, while retCode is 200 in both cases.
            if (dbConf) 
            {
                returnData.put("msg", "0");
                BimisConf.refresh();
            } else 
            {
                returnData.put("msg", "1");
            }
            returnData.put("retCode", "200");
            String retMessage = "";
            // Only the suffix of the provider class name is checked; ProxoolDataSource, or any
            // other suffix, adds no note.
            if (!StringUtil.isNullOrEmpty(dsprovider))
            {
                if (dsprovider.endsWith("C3p0DataSource"))
                {
                    retMessage = ":不支持C3p0DataSource数据源的界面配置";
                } else if (dsprovider.endsWith("JndiDataSource")) 
                {
                    retMessage = ":请在相应中间件的配置文件中配置数据源";
                } else if (dsprovider.endsWith("ProxoolDataSource")) 
                {
                    retMessage = "";
                }
            }
            returnData.put("retMessage", "保存成功" + retMessage);
        } catch (Exception e) 
        {
            // The finally block writes returnData in every case, so this 300 reply still reaches
            // the client although the catch returns.
            returnData.put("retCode", "300");
            returnData.put("retMessage", "操作失败");
            super.catchException(e);
            return;
        } finally 
        {
            String rspData = JsonUtil.convertObject2Json(returnData);
            log.info(rspData);
            response.getWriter().write(rspData);
        }
    }

    /**
     * @mtd
     * @param path
     * @func 修改配置文件节点内容
     * 
     */
    public static boolean writerConfigXML(String path, String temppath,
            String debug, String appname, String sitename, String bankpic,
            String dsprovider, String applogpath, String systempath)
    {
        // Applies each non-null value to its node, then rewrites the whole file with UTF-8 raw
        // formatting; any failure is logged and reported as false, and the file is opened for
        // writing only after every node update succeeded.
        Document document = JDomUtil.getDocument(new File(path));
        JDomUtil jdomUtil = new JDomUtil(document);
        try {
            if (temppath != null) {
                jdomUtil.setText("/config/temppath", temppath);
            }
            if (debug != null) {
                jdomUtil.setText("/config/debug", debug);
            }
            if (appname != null) {
                jdomUtil.setText("/config/bimisconfig/appname", appname);
            }
            if (sitename != null) {
                jdomUtil.setText("/config/bimisconfig/sitename", sitename);
            }
            if (bankpic != null) {
                jdomUtil.setText("/config/bimisconfig/bankpic", bankpic);
            }
            if (dsprovider != null) {
                jdomUtil.setAttr("/config/bimisconfig/DataSourceProvider",
                        "type", dsprovider);
            }
            if (applogpath != null) {
                jdomUtil.setText("/config/bimisconfig/applogpath", applogpath);
            }
            if (systempath != null) {
                jdomUtil.setText("/config/bimisconfig/systempath", systempath);
            }
            // Raw format keeps the whitespace already in the document, so untouched parts of the
            // file keep their layout.
            Format format = Format.getRawFormat();
            format.setEncoding("UTF-8");
            XMLOutputter output = new XMLOutputter(format);
            FileOutputStream out = new FileOutputStream(path);
            try {
                output.output(document, out);
            } finally {
                out.close();
            }
        }catch (Exception e)
        {
            log.error("操作失败");
            return false;
        }
        return true;
    }

    /**
     * 查询日志文件，按照时间降序排序，生成列表
     * 
     * @throws JDOMException
     */
    public void getLogList(HttpServletRequest request, HttpServletResponse response) throws JDOMException 
    { 
        // Example: with 25 log files and no count, the first 10 of the newest-first list are
        // copied into a new ArrayList so the attribute does not hold a view of the full list. A
        // non-numeric or negative count throws into catchException, leaving recordList unset.
        try 
        {
            String count = request.getParameter("count");
            if (count == null || count.equals("")){
                count = "10";
            }
            Integer num = Integer.parseInt(count);
            List<LogBean> bean = logXml();
            if (bean != null && bean.size() > 0)
            {// 判断默认显示的条数与返回到页面的数据的条数（判断数据是否是空）
                if (bean.size() > num) 
                {
                    List<LogBean> logbean = new ArrayList<LogBean>(bean.subList(0, num));
                    request.setAttribute("recordList", logbean);
                } else 
                {
                    request.setAttribute("recordList", bean);
                }
            }
        } catch (Exception e)
        {
            super.catchException(e);
        }
    }

    // 读取日志目录下的日志文件列表
    public static List<LogBean> logXml() 
    {
        // Returns an empty list when the directory is missing or config.xml has no applogpath,
        // since equals on a null value throws into the catch.
        List<LogBean> logList = new ArrayList<LogBean>();
        LogBean logb = null;
            try 
            {
                String path = FileUtil.getHomePath() + "config.xml";
                Document document = JDomUtil.getDocument(new File(path));
                JDomUtil jdomUtil = new JDomUtil(document);
                String applogpath = jdomUtil.getSingleNodeString("/config/bimisconfig/applogpath");
                // applogpath值存在非法的情况，不能写操作任意路径
                if(!applogpath.equals("/log")){
                   applogpath = "/log"; 
                }
                String logpath = FileUtil.getContextRealPath() + applogpath;
                 File file = new File(logpath);
                 if (file.isDirectory()){
                 String[] filelist = file.list();
                 for (int i = 0; i < filelist.length; i++) 
                 {
                     logb = new LogBean();
                     // Every directory entry is opened, so a subdirectory makes FileInputStream
                     // throw, ending the loop and returning the entries gathered so far, unsorted.
                     File Ifile = new File(logpath + "/" + filelist[i]);
                     FileInputStream fis = new FileInputStream(Ifile);
                     logb.setLogName(Ifile.getName());
                     logb.setLogDate(getModifiedTime(Ifile.getPath()));// 文件最近修改的时间
                     // available gives the byte count of an unread file; integer division then
                     // adds one unless the result is zero. Example: 3000 bytes gives 2 then "3
                     // KB", 2048 bytes also gives "3 KB", and 500 bytes gives "0 KB".
                     Integer logSize = Integer.valueOf(fis.available())/ 1024;
                     fis.close();
                     if (logSize != 0) 
                     {
                         logSize = logSize + 1;
                     }
                     logb.setLogSize(logSize + " KB");
                     logb.setLogPaht(getLogPath(Ifile.getPath()));
                     logList.add(logb);
                 }
                 ComparatorLog comparator = new ComparatorLog();
                 // Reversing after the sort inverts ComparatorLog's order, so the list ends up in
                 // the opposite order from the comparator.
                 Collections.sort(logList, comparator);
                 Collections.reverse(logList); 
            }
         }catch (Exception e)
         {
             log.error("操作失败");
         } 
            return logList;
    }

    // 获得文件创建的时间
    public static String getCreateTime(String filepath) {
        String strTime = null;
        Process process;
        try 
        {
            // Runs a Windows cmd dir command with "/tc" appended to the path and takes the first
            // 17 characters of the first output line mentioning ".log"; null when no line matches
            // or the command cannot start.
            process = Runtime.getRuntime().exec("cmd /C dir " + filepath + "/tc");
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null)
            {
                if (line.endsWith(".log") || line.contains(".log")) 
                {
                    // A matching line shorter than 17 characters throws
                    // StringIndexOutOfBoundsException, which the IOException catch does not
                    // handle.
                    strTime = line.substring(0, 17);
                    break;
                }
            }

        } catch (IOException e)
        {
            log.error("操作失败");
        }

        return strTime;
    }

    public static String getModifiedTime(String filepath) 
    {
        File file = new File(filepath);
        Calendar cal = Calendar.getInstance();
        // lastModified returns 0 for a missing file, which formats as the 1970 epoch in the
        // default time zone.
        long time = file.lastModified();
        // A new formatter is created on each call, since SimpleDateFormat is not thread-safe and
        // these static methods can run on any request thread.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    // 将路径转为页面对应的路径规格
    public static String getLogPath(String path)
    {
        // The regex matches one backslash; example: "C:\logs\a.log" becomes "C:/logs/a.log".
        return path.replaceAll("\\\\", "/");

    }
 
    /**
     * These four methods only pass the level change to Log4jUtil; setLogLevel chooses among them.
     */
    public void doDebug(){
        Log4jUtil.doDebug();
    }
    public void doInfo(){
        Log4jUtil.doInfo();
    }
    public void doWarn(){
        Log4jUtil.doWarn();
    }
    public void doError(){
        Log4jUtil.doError();
    }
		
    // 查询seq_block表并与各表主键最大值比较
    public void getSeqBlockList() throws JDOMException {
        // Builds one Record per seq_block row with cresult -1 when there is no key column or the
        // table cannot be queried, 0 when idx is at most the current maximum, and 1 when idx is
        // above it. Example: idx 100 with maximum 120 gives 0; idx 121 gives 1.
        StringBuffer sql = new StringBuffer(" select s.name, s.idx, s.colname from seq_block s ");
        // 查询公共表
        Session session = commonDao.getSession();
        @SuppressWarnings("unchecked")
        List<Object[]> resultList = session.createSQLQuery(sql.toString()).list();
        Element dataEle = new Element("Data");
        Element recordEle = null;
        // 循环封装
        for (Object objs[] : resultList) {
            recordEle = new Element("Record");
            String cresult = "-1";
            // Concatenating with "" turns a null column into the text "null", so a null colname is
            // not empty and still leads to a query.
            String name = objs[0] + "";
            String idx = objs[1] + "";
            String colname = objs[2] + "";
            String maxValue = "";
            // 有主键字段才往下进行
            if (!StringUtil.isNullOrEmpty(colname)) {
                // 获取最大值
                maxValue = getMaxValue(session, name, colname);
                if (maxValue.equals("-1")) {
                    maxValue = "表不存在";
                } else {
                    // Neither parse is guarded, so an idx or maximum that is not an int, such as
                    // "120.0", throws out of the method.
                    Integer idxs = Integer.parseInt(idx);
                    Integer maxv = Integer.parseInt(maxValue);
                    if (idxs <= maxv) {
                        cresult = "0";
                    } else {
                        cresult = "1";
                    }
                }
            }

            recordEle.addContent(new Element("name").setText(name.trim()));
            recordEle.addContent(new Element("idx").setText(idx.trim()));
            recordEle.addContent(new Element("colname")
                    .setText(colname.trim()));
            recordEle.addContent(new Element("maxvalue").setText(maxValue
                    .trim()));
            recordEle.addContent(new Element("cresult").setText(cresult.trim()));

            dataEle.addContent(recordEle);
        }

        // removeContent detaches all Record children from Data and passes them as a list, so Data
        // itself is never added to the reply.
        req.addRspData(dataEle.removeContent());
    }

    /**
     * 获取最大值
     */
    private String getMaxValue(Session session, String tablename, String field) {
        // Returns the key column's maximum as text, "0" for an empty table, and "-1" for any
        // failure, including a table name rejected by isLegalDBTableName; the caller shows "-1" as
        // table-not-found.
        StringBuffer sqlBuf = new StringBuffer("");
        try {
            if (!PublicValidateUtil.isLegalDBTableName(tablename)) {
                throw new SQLException("无效表名");
            }
            sqlBuf.append("select max(").append(field).append(") from ").append(tablename);
            Object max = session.createSQLQuery(sqlBuf.toString()).uniqueResult();
            // 空表的最大值记为0
            return max == null ? "0" : max.toString();
        } catch (Exception e) {

        }
        return "-1";
    }

    /**
     * 更新数据库：将seq_block中对应name的idx设为传入值加一
     */
    public void updateSeqblock() throws JDOMException {
        // 获取传递过来的参数字符串（包含name:idx,name2:idx2……）
        String amendstr = req.getReqDataStr("amendinfo");
        StringBuffer sql = null;
        Session session = commonDao.getSession();
        try {
            if (amendstr != null) 
            {
                // Example: amendinfo "T_A:100,T_B:7" sets idx to 101 for T_A and to 8 for T_B, one
                // parameterized UPDATE per pair.
                String amends[] = amendstr.split(",");
                if (amends != null && amends.length > 0) 
                {
                    for (int i = 0; i < amends.length; i++) {
                        sql = new StringBuffer();
                        String amend[] = amends[i].split(":");
                        // split always yields at least one element, so an entry without ":"
                        // reaches amend[1] and throws, sending the failure reply after updates for
                        // earlier entries were already issued.
                        if (amend != null && amend.length > 0) 
                        {
                            Integer idx = Integer.parseInt(amend[1]) + 1;
                            sql.append(" UPDATE seq_block SET ").append("idx=?");
                            sql.append(" WHERE name=?");
                            session.createSQLQuery(sql.toString()).setInteger(0, idx)
                                    .setString(1, amend[0]).executeUpdate();
                        }
                    }
                }
            }
            // A null amendinfo skips the loop and still reports success.
            req.addRspData(new Element("Record").addContent(new Element("msg").setText("0")));
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "tableMaintain");
            req.addRspData("forwardUrl", "");
        } catch (Exception e) 
        {
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", "操作失败");
            req.addRspData("navTabId", "tableMaintain");
            req.addRspData("forwardUrl", "");
            super.catchException(e);
        }
    }
    
    /**
     * @func 日志文件下载
     */
    public void logDownload(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String errorMsg = "";
            String filename = request.getParameter("filename");
            String path = FileUtil.getHomePath() + "config.xml";
            org.jdom.Document document = JDomUtil.getDocument(new File(path));
            JDomUtil jdomUtil = new JDomUtil(document);
            String applogpath = jdomUtil.getSingleNodeString("/config/bimisconfig/applogpath");
            // 同logXml，只取日志目录
            if(!applogpath.equals("/log")){
               applogpath = "/log";
            }
            String logpath = FileUtil.getContextRealPath() + File.separator + applogpath;
            String downloadUrl = logpath + File.separator + filename;
            // Example on Unix: the built path becomes "<context>//log/a.log", and the replace
            // turns every "/" into the platform separator.
            downloadUrl = downloadUrl.replace("/", File.separator);
            // 文件名不允许跳出日志目录
            if (!StringUtil.isNullOrEmpty(downloadUrl) && (filename == null || !filename.contains(".."))) 
            {
                // reset clears any buffered headers and body before SmartUpload writes the file
                // with its download headers for the browser named in User-Agent.
                response.reset();
                SmartUpload su = new SmartUpload();
                su.initialize(servletContext, request, response);
                su.setContentDisposition(null);
                su.setBrowseType(request.getHeader("User-Agent"));
                su.downloadFile(downloadUrl, null, filename);
                response.flushBuffer();
            } else 
            {
                errorMsg = "下载路径错误";
            }
        } catch (Exception e) 
        {
            // Failures, including a missing file, are only logged; the client receives no error
            // body.
            log.error("操作失败");
        }
    }
    
    /**
     * @func 手动修改数据库  seq_block 表格 idx 的值
     */
    public void manualUpdateSeqblock() throws Exception {
        // A non-numeric idx is rejected with flag "no" before any SQL; tableName is passed to the
        // named statement unchecked here.
        String idx = req.getReqDataStr("idx");
        String tableName = req.getReqDataStr("tableName");
        if (!StringUtil.isNumber(idx)) 
        {
            req.addRspData("flag", "no");
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("idx", idx);
        param.put("tableName", tableName);
        try 
        {
            // Only BimisException is turned into flag "no"; any other exception propagates out of
            // the method.
            commonDao.updateByNamedSql("com.valbetor.governor.mybatis.manualUpdateSeqblock", param);
            req.addRspData("flag", "yes");
        } catch (BimisException e) 
        {
            req.addRspData("flag", "no");
            log.error("操作失败");
        }
    }
}
