/*
 * Runs database initialization from data files under the web application's initdata folder, driven
 * by servlet requests. A parsed initOrder.xml, held in a static document shared by all instances,
 * lists numbered steps that each name an initdata subfolder. getStepFile turns that layout into
 * tree nodes, exeDataInit runs chosen files, and exeAllDataInitByStep runs every step's folder in
 * order, then any entries no step names, then calls DBTool.reload. Each file goes through
 * initFileByFileType to a SQL-script, Excel or PDM handler; script and PDM statements reach the
 * database through executeSql, one transaction per call, and the handlers reply with JSON.
 */
package com.valbetor.governor.data;

import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.governor.actor.InitConfigActor;
import com.valbetor.governor.bean.Column;
import com.valbetor.governor.bean.DatabaseBean;
import com.valbetor.governor.bean.Table;
import com.valbetor.governor.bean.View;
import com.valbetor.governor.dao.TableDao;
import com.valbetor.governor.dao.ViewDao;
import com.valbetor.governor.data.dataInterface.DataSource;
import com.valbetor.governor.data.dataInterface.InitializedData;
import com.valbetor.governor.util.DBTool;
import com.valbetor.governor.util.DBType;
import com.valbetor.governor.util.ZTreeUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Requests arrive through invokeServlet; the two step handlers parse the order file lazily, before
 * the first read of the static document.
 */
public class DataInitActor extends Actor {

    /**
     * Name of the folder, under the web application's real path, that holds the data files run by
     * this class.
     */
    private static final String INIT_DATA_FILE_FOLDER = "initdata";

    /**
     * Marker that replaces a semicolon ending a script line so the joined script can be split into
     * statements; any literal occurrence of this text inside a script splits it as well.
     */
    private static final String SQLSEPARATOR = "@#&";

    private Logger log = Logger.getLogger(DataInitActor.class);

    /**
     * Absolute initdata path, computed once when the class loads; step folder names are resolved
     * against it, and isInInitDataFolder checks requested paths against it.
     */
    private static final String INIT_DATA_FILEPATH = FileUtil.getContextRealPath()
                    + File.separator
                    + INIT_DATA_FILE_FOLDER;

    /**
     * Parsed order file shared by every instance; it stays null until init succeeds, and
     * getFileNameList reads its root element.
     */
    private static Document document = null;

    /**
     * Set only after a successful parse; the step handlers call init while it is false, so the
     * order file is read once and later edits are seen only if init runs again.
     */
    private static boolean isInit = false;

    /**
     * 初始化
     */
    public void init() {
        // The order file holds step elements, each with a numeric index attribute and a value
        // attribute naming an entry under initdata.
        String path = FileUtil.getContextRealPath() + "/WEB-INF/config/dataInit/initOrder.xml";
        SAXReader reader = new SAXReader();
        try {
            document = reader.read(new File(path));
            isInit = true;
        } catch (DocumentException e) {
            log.error("读取WEB-INF/config/dataInit/initOrder.xml数据初始化步骤错误");
        }
    }

    /**
     * 处理action
     * 
     */
    public void invokeServlet(HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Dispatches on the actorName parameter; a value other than the three handled names writes
        // no response.
        String actorName = request.getParameter("actorName");
        if (actorName.equals("getStepFile")) {
            getStepFile(request,response);
        } else if (actorName.equals("exeDataInit")) {
            exeDataInit(request, response);
        } else if (actorName.equals("exeAllDataInitByStep")) {
            exeAllDataInitByStep(request, response);
        }
    }
    
    /**
     * 获取文件结构树
     * @param request
     * @param response
     */
    public void getStepFile(HttpServletRequest request, HttpServletResponse response){
        try {
            if(!isInit){
                init();
            }
            final File initDataFolder = new File(INIT_DATA_FILEPATH);
            // i is the step index being read; its tree node is named step(i+1) and points at the
            // parent id root+i.
            int i = 0;
            List<Element>  stepNodeList = null;
            // Collects every step folder name seen so far, filled by getFileNameList, so the
            // leftover pass can exclude them.
            List<String> fileName = new ArrayList<String>();
            List<List<ZTree>> ztreeLists = new ArrayList<List<ZTree>>();
            while(true){
                stepNodeList = getFileNameList(fileName,i);
                // The first index with no step elements ends the walk, so index attributes must
                // run 0, 1, 2 and so on without gaps; steps after a gap are never read.
                if(stepNodeList.size() == 0){
                    final List<ZTree> finalStepZtreeList = new ArrayList<ZTree>();
                    // Leftover entries get one extra step node after the configured ones, e.g.
                    // with indexes 0 and 1 configured it is step3.
                    final String finalStepRoot = "step"+(i+1); 
                    ZTree finalStepZtree = new ZTree(finalStepRoot,"root"+String.valueOf(i),finalStepRoot,null,
                            null,null,0,true,null,null);  
                    finalStepZtreeList.add(finalStepZtree);
                    // The filter is used only for its side effect of adding nodes, and its
                    // returned array is ignored; directories get the id name_final plus their
                    // subtree, plain files become leaf nodes.
                    initDataFolder.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (!fileName.contains(name)) {
                                ZTree stepFileZtree = null;
                                String currentPath = dir.getPath()+File.separator+name;
                                File file = new File(currentPath);
                                if(file.isDirectory()){
                                    stepFileZtree = new ZTree(name+"_final",finalStepRoot,name,null,null,null,0,true,null,currentPath);
                                    finalStepZtreeList.addAll(ZTreeUtil.getFileTree(currentPath,name+"_final"));
                                }else{
                                    stepFileZtree = new ZTree(name,finalStepRoot,name,null,null,null,0,false,null,currentPath);
                                }
                                finalStepZtreeList.add(stepFileZtree);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The reply is written only here; an exception anywhere in the walk is logged
                    // and no JSON is sent.
                    ztreeLists.add(finalStepZtreeList);
                    Map<String ,Object> returnData = new HashMap<String, Object>();
                    returnData.put("filePath",INIT_DATA_FILEPATH);
                    returnData.put("fileStepTree",ztreeLists);
                    String jsonData = JsonUtil.convertObject2Json(returnData);
                    response.getWriter().write(jsonData);
                    return;
                }else{
                    List<ZTree> ztreeList = new ArrayList<ZTree>();
                    // One node per configured step, followed by a node per named folder and that
                    // folder's file subtree from ZTreeUtil.
                    ZTree stepZtree = new ZTree("step"+(i+1),"root"+String.valueOf(i),"step"+(i+1),null,null,null,0,true,null,null);  
                    ztreeList.add(stepZtree);
                    for(Element el : stepNodeList){
                        String sysName = el.attributeValue("value").trim();
                        ZTree stepFileZtree = new ZTree(sysName,"step"+(i+1),sysName,null,null,null,0,true,null,null);
                        ztreeList.add(stepFileZtree);
                        List<ZTree> childList = ZTreeUtil.getFileTree(INIT_DATA_FILEPATH+File.separator+sysName,sysName);
                        // A null subtree is logged as a missing folder, but the folder node itself
                        // stays in the list.
                        if(childList != null){
                            ztreeList.addAll(childList);
                        }else{
                            log.error(INIT_DATA_FILEPATH+File.separator+sysName+"不存在");
                        }
                    }
                    ztreeLists.add(ztreeList);
                }
                i++;
            } 
        }catch (Exception e) {
            log.error("操作失败");
        }
    }

    /**
     * 获取文件名
     * @param fileName
     * @return
     */
    protected List<Element> getFileNameList(List<String> fileName, int index) {
        List<Element> stepNodeList;
        // Selects every step element in the document whose index attribute equals the number, and
        // appends each trimmed value to the caller's list, so repeated calls accumulate names
        // across steps.
        Element rootEle = document.getRootElement();
        if ("all".equals(index)) {
            stepNodeList = rootEle.selectNodes("//step");
        } else {
            stepNodeList = rootEle.selectNodes("//step[@index='" + index + "']");
        }
        for (Element currentStep : stepNodeList) {
            fileName.add(currentStep.attributeValue("value").trim());
        }
        return stepNodeList;
    }

    /**
     * 执行指定的配置文件
     * @param request
     * @param response
     * @throws Exception
     */
    public void exeDataInit(HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        HashMap<String, String> json = new HashMap<String, String>();
        String statusCode = "200";
        String message = "";
        boolean hasInitFile = false;

        try {
            // filePath holds one or more paths separated by commas; each is checked, dispatched by
            // extension and run in turn.
            String filePathStr = request.getParameter("filePath");
            String[] filePathList = null;
            if (!StringUtil.isNullOrEmpty(filePathStr)) {
                
                filePathList = filePathStr.split(",");
            }

            for (String filePath : filePathList) {
                // A path outside initdata aborts the rest of the list with status 300; files
                // already run before it are not undone here.
                if (!isInInitDataFolder(filePath)) {
                    throw new IOException("文件不在初始化数据目录下：" + filePath);
                }
                String fileExt = BimisFile.getFileExt(filePath);

                // Files without an extension are skipped and leave the status unchanged.
                if (StringUtil.isNullOrEmpty(fileExt)) {
                    continue;
                }
                boolean isSupport = initFileByFileType(filePath, fileExt);
                // An unsupported type does not stop the loop: it sets status 300 and adds (ext ,
                // path) to the message, so a txt file is reported while the other listed files
                // still run.
                if (!isSupport) {
                    statusCode = "300";
                    message += "(" + fileExt + " , " + filePath + ")";
                } else {
                    hasInitFile = true;
                }
            }

            if (StringUtil.isNullOrEmpty(message)) {
                message = "执行成功";
            } else {
                message = "不支持文件类型：" + message;
            }

            if ("200".equals(statusCode)) {
                log.warn(message);
            }
        } catch (Exception e) {
            log.error("操作失败");
            statusCode = "300";
            message = "执行失败：" + e.getMessage();
        } finally {
            // The JSON reply with statusCode and message is written whether the loop finished or
            // threw.
            json.put("statusCode", statusCode);
            json.put("message", message);
            String rspData = JsonUtil.convertObject2Json(json);
            response.getWriter().write(rspData);
        }
    }

    /**
     * 判断文件是否位于初始化数据目录下
     */
    private boolean isInInitDataFolder(String filePath) throws IOException {
        // Canonical paths resolve .. segments and symbolic links, so a path containing .. is
        // compared by where it really points.
        String base = new File(INIT_DATA_FILEPATH).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // Appending the separator keeps out a sibling sharing the prefix: with base /app/initdata,
        // /app/initdata2/a.sql fails while /app/initdata/a.sql passes.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * 通过不同文件类型进行初始化操作
     * 
     * @param filePath
     * @param fileExt
     * @return 该文件类型是否支持
     * @throws Exception
     */
    public boolean initFileByFileType(String filePath, String fileExt) throws Exception {
        // Extension matching is case-sensitive, so SQL or XLSX falls to the unsupported branch;
        // exceptions from the handlers propagate to the caller.
        if (fileExt.equals("sql")) {// sql文件
            initSqlFile(filePath);
        } else if (fileExt.equals("xls") || fileExt.equals("xlsx")) {// excel文件
            initExcelFile(filePath, fileExt);
        } else if (fileExt.equals("pdm")) {
            // pdm文件
            initPdmFile(filePath);
           
        } else {
            log.warn("不支持的文件类型：" + filePath);
            return false;
        }
        log.info("文件"+filePath+"已经执行完成");
        return true;
    }

    /**
     * 按初始顺序执行所有配置文件
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void exeAllDataInitByStep(HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        HashMap<String, String> json = new HashMap<String, String>();
        String statusCode = "200";
        String message = "执行成功";

        try {
            if(!isInit){
                init();
            }
            // Steps run in index order from 0, each named entry through initFile; the loop ends at
            // the first index with no step elements.
            int i = 0;
            boolean isContinue = true;
            List<String> fileNameList = new ArrayList<String>();
            while (isContinue) {
                List<Element> nodeList = getFileNameList(fileNameList, i);
                if (nodeList == null || nodeList.size() == 0) {
                    break;
                }
                for(Element element : nodeList){
                    String fileName = element.attributeValue("value");
                    // Each value names a folder or file under initdata; initFile returns silently
                    // when it does not exist.
                    String filePath = INIT_DATA_FILEPATH + File.separator + fileName;
                    log.info("执行step"+i+"子系统"+fileName+"下的文件");
                    initFile(filePath);
                    log.info("step"+i+"子系统"+fileName+"执行完毕");
                }
                i++;
            }
            // After all steps, every initdata entry not named by a step also runs, in the order
            // listFiles returns, which is not sorted.
            File[] fileList = new File(INIT_DATA_FILEPATH).listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (!fileNameList.contains(name)) {
                        return true;
                    }
                    return false;
                }

            });
            for (File file : fileList) {
                initFile(file.getPath());
            }
            // 刷新数据，初始化完成
            log.info("-------------所有数据执行完毕，正在刷新内存数据---------------");
            // The reload happens only after every file ran; an exception earlier skips it and
            // reports status 300 with the exception message.
            DBTool.reload(0);
            log.info("-------------刷新完毕，可以进入系统---------------");
        } catch (Exception e) {
            log.error(e.getMessage());
            statusCode = "300";
            message = "执行失败：" + e.getMessage();
        } finally {
            json.put("statusCode", statusCode);
            json.put("message", message);
            String rspData = JsonUtil.convertObject2Json(json);
            response.getWriter().write(rspData);
        }
    }

    /**
     * 递归初始化文件
     * 
     * @param filePath
     * @throws Exception
     */
    public void initFile(String filePath) throws Exception {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // Children of a directory run by numeric name prefix starting at 1; each pass re-lists the
        // folder and then jumps to the next larger prefix found.
        String indexStr = "01";
        while (true) {
            // A plain file is run once, whatever its name.
            if (!file.isDirectory()) {
                initFileByFileType(file.getPath(), BimisFile.getFileExt(file.getPath()));
                break;
            } else {
                File[] fileList = file.listFiles();
                Integer index = Integer.valueOf(indexStr);
                int next = Integer.MAX_VALUE;
                for (File fileItem : fileList) {
                    // Every child whose prefix equals the current number runs in this pass, so
                    // 01_a.sql and 1_b.sql both run at step 1, in listing order; directories
                    // recurse with the same ordering.
                    if (accept(indexStr, fileItem.getName())) {
                        if (fileItem.isDirectory()) {
                            initFile(fileItem.getPath());
                        } else {
                            initFileByFileType(fileItem.getPath(), BimisFile.getFileExt(fileItem
                                            .getPath()));
                        }
                    } else if (fileItem.getName().matches("\\d{1,9}_.*")) {
                        // 记下大于当前序号的最小序号
                        int order = Integer.parseInt(fileItem.getName().split("_")[0]);
                        // Example: children 01_a.sql, 2_b, 05_c.xlsx and readme.txt run as 1, 2,
                        // 5; readme.txt is logged as misnamed on every pass, a prefix of 0 never
                        // runs, and prefixes over nine digits are never chosen as next.
                        if (order > index) {
                            next = Math.min(next, order);
                        }
                    }
                }
                // No larger prefix remains, so this directory is finished.
                if (next == Integer.MAX_VALUE) {
                    break;
                } else {
                    indexStr = String.valueOf(next);
                }
            }
        }
    }

    /**
     * 判断文件名称
     * 
     * @param indexStr
     * @param name
     * @return
     */
    public boolean accept(String indexStr, String name) {
        // A name without an underscore is logged as misnamed and never matches.
        if (name.indexOf("_") == -1) {
            log.error("文件" + name + "命名不符合规范");
            return false;
        }
        String orderStr = name.substring(0, name.indexOf("_"));
        Integer order = null;
        try {
            // Leading zeros are ignored, so 007_x matches indexStr 7; a non-numeric prefix is
            // logged and leaves order null, which never equals index.
            order = Integer.valueOf(orderStr);
        } catch (NumberFormatException e) {
            log.error("文件" + name + "命名不符合规范出错详情:" + e.getMessage());
        }
        Integer index = Integer.valueOf(indexStr);
        if (index.equals(order)) {
            return true;
        }

        return false;
    }

    /**
     * 队pdm文件进行解析，并生成相应的sql执行建表语句
     * 
     * @param filePath 路径
     * @throws IOException
     * @throws SQLException
     * @throws BimisException
     */
    private void initPdmFile(String filePath) throws IOException, SQLException, BimisException {
        // Table and view definitions are read from the file at filePath through the DAOs.
        List<Table> data = new TableDao().queryListNoPage(null, filePath);
        List<View> viewData = new ViewDao().queryListNoPage(null, filePath);
        // 获取数据库类型
        String dbType = getDBType();
        // 创建表
        List<String> sqlList = createTable(data, dbType);
        // View statements go after all table and comment statements, so they run after them inside
        // the single executeSql transaction.
        List<String> viewSqlList = createView(viewData,dbType);
        sqlList.addAll(viewSqlList);
        // 执行脚本sql
        executeSql(sqlList);
    }

    private List<String> createView(List<View> viewData, String dbType) {
        List<String> lists = new ArrayList<String>();
        int length = 0;
        StringBuilder sb = null;
        length = viewData == null ? 0 : viewData.size();
        for (int i = 0; i < length; i++) {
            View view = viewData.get(i);
            // Builds CREATE OR REPLACE VIEW name AS followed by the view's query text; dbType does
            // not change the output, and a null list gives no statements.
            sb = new StringBuilder("CREATE OR REPLACE VIEW");
            sb.append(" ").append(view.getName()).append(" ").append("AS ");
            sb.append(view.getDmlSql());
            lists.add(sb.toString());
        }
        return lists;
    }

    private List<String> createTable(List<Table> data, String dbType) {
        List<String> lists = new ArrayList<String>();
        int length = 0;
        length = data == null ? 0 : data.size();
        for (int i = 0; i < length; i++) {
            Table table = data.get(i);
            String tableName = table.getTableName();
            String tableComment = table.getComment();
            // Entries whose comment is exactly VIEW are skipped, so no table is created for them.
            if("VIEW".equals(tableComment)){
            	continue;
            }
            Column[] cols = table.getCols();
            // The key clause starts as constraint <name>pkCstt primary key( and getColsSql either
            // completes it with the key columns or empties it.
            StringBuilder primaryKey = new StringBuilder("constraint ").append(tableName)
                            .append("pkCstt ").append(" primary key(");
            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(tableName).append("(");
            getColsSql(dbType, sb, cols, primaryKey);
            sb.append(primaryKey);
            // MySQL gets one statement with the table comment inline; other databases get the bare
            // CREATE TABLE plus separate comment on table and comment on column statements, with
            // single quotes doubled. Example on Oracle, table T with key ID and column NAME:
            // CREATE TABLE T(ID ...,NAME ...,constraint TpkCstt  primary key(ID) ), then three
            // comment statements.
            if (dbType.equalsIgnoreCase(DBType.MYSQL.name())) {
                sb.append(" )comment=").append("'").append(tableComment == null ? "" : tableComment.replace("'", "''")).append("'")
                                .append(";");
                lists.add(sb.toString());
            } else {
                sb.append(")");
                lists.add(sb.toString());
                StringBuffer commentTable = new StringBuffer();
                commentTable.append(" comment on table ").append(tableName).append(" is ")
                                .append("'").append(tableComment == null ? "" : tableComment.replace("'", "''")).append("'");
                lists.add(commentTable.toString());
                for (int j = 0; j < cols.length; j++) {
                    StringBuffer commentColumn = new StringBuffer();
                    commentColumn.append(" comment on column ").append(tableName).append(".")
                                    .append(cols[j].getName()).append(" is ").append("'")
                                    .append(cols[j].getComment() == null ? "" : cols[j].getComment().replace("'", "''")).append("'");
                    lists.add(commentColumn.toString());
                }
            }
        }
        return lists;
    }

    /**
     * 获取列的sql语句
     * 
     * @param dbType
     * @param sb
     * @param cols
     */
    private void getColsSql(String dbType, StringBuilder sb, Column[] cols,
                    StringBuilder primaryKey) {
        for (int j = 0; j < cols.length; j++) {
            // table column
            sb.append(cols[j].getName()).append(" ");
            // table column type
            String colType = cols[j].getType();
            // Type names are rewritten per database and stored back on the Column objects, each
            // with a leading space: VARCHAR or VARCHAR2 become VARCHAR2 on Oracle and VARCHAR
            // elsewhere; NUMBER, NUMBERIC or DECIMAL become NUMBER on Oracle and DECIMAL
            // elsewhere.
            if (colType.equalsIgnoreCase("VARCHAR") || colType.equalsIgnoreCase("VARCHAR2")) {
                if (dbType.equalsIgnoreCase(DBType.ORACLE.name())) {
                    cols[j].setType(" VARCHAR2");
                } else {
                    cols[j].setType(" VARCHAR");
                }
            } else if (colType.equalsIgnoreCase("NUMBER")
                            || colType.equalsIgnoreCase("NUMBERIC")
                            || colType.equalsIgnoreCase("DECIMAL")) {
                if (dbType.equalsIgnoreCase(DBType.ORACLE.name())) {
                    cols[j].setType(" NUMBER");
                } else {
                    cols[j].setType(" DECIMAL");
                }
            } else if (colType.equalsIgnoreCase("DATE") || colType.equalsIgnoreCase("DATETIME")) {
                // DATE or DATETIME become DATE on Oracle, TIMESTAMP on DB2 and DATETIME on other
                // databases.
                if (dbType.equalsIgnoreCase(DBType.ORACLE.name())) {
                    cols[j].setType(" DATE");
                } else if (dbType.equalsIgnoreCase(DBType.DB2.name())) {
                    cols[j].setType(" TIMESTAMP");
                } else {
                    cols[j].setType(" DATETIME");
                }
            } else if (colType.equalsIgnoreCase("TIMESTAMP")) {
                // On MySQL TIMESTAMP is written as DATE with no length; elsewhere TIMESTAMP, like
                // any unlisted type, passes through as given.
                if (dbType.equalsIgnoreCase(DBType.MYSQL.name())) {
                    cols[j].setType(" DATE");
                    cols[j].setLength(null);
                }
            }
            sb.append(cols[j].getType());
            // column length
            if (cols[j].getLength() != null) {
                // The stored length is appended as it is, after a space.
                sb.append(" ").append(cols[j].getLength());
            }
            // column unnull
            if (cols[j].notNull()) {
                sb.append(" NOT NULL");
            }
            // Each key column is added to the key clause followed by a comma.
            if (cols[j].isPkFlag()) {// 表字段的主键
                primaryKey.append(cols[j].getName() + ",");
            }
            // Column comments are inline only on MySQL; createTable emits them as separate
            // statements for other databases.
            if (dbType.equalsIgnoreCase(DBType.MYSQL.name())) {
                sb.append(" comment ").append("'").append(cols[j].getComment() == null ? "" : cols[j].getComment().replace("'", "''")).append("'");
            }
            sb.append(",");
        }
        int index = 0;
        // A comma in the key clause means at least one key column, and its trailing comma becomes
        // the closing parenthesis. Without one the clause is emptied and the comma after the last
        // column is removed, giving e.g. CREATE TABLE T(ID ...,NAME ...).
        if ((index = primaryKey.lastIndexOf(",")) > 0) {
            primaryKey.deleteCharAt(index);
            primaryKey.append(") ");
        } else {
            primaryKey.delete(0, primaryKey.length());
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
    }

    /**
     * 对excel文件进行处理
     * 
     * @param filePath
     * @param fileExt
     * @throws Exception
     */
    private void initExcelFile(String filePath, String fileExt) throws Exception {
        // The workbook class follows the extension: HSSF for xls, XSSF otherwise, which
        // initFileByFileType limits to xlsx.
        Workbook wb = null;
        if (fileExt.equals("xls")) {
            wb = new HSSFWorkbook(new FileInputStream(filePath));
        } else {
            wb = new XSSFWorkbook(new FileInputStream(filePath));
        }
        File dataFile = new File(filePath);
        if (dataFile.exists()) {
            String dbType = getDBType();
            // DBFactory picks the insert and create implementation by the upper-cased database
            // type, and ExcelDataSource reads table data from the workbook.
            InitializedData<Table> geInitDataSql = DBFactory.getInstanceByDBName(dbType.toUpperCase());
            DataSource ds = new ExcelDataSource(wb);
            List<String> sqlList = null;
            String fileName = dataFile.getName();
            // The base name is cut at the first dot, e.g. a.b.xlsx gives a, then matched against
            // the data pattern before the schema pattern; a name matching neither does nothing,
            // and one matching both only inserts data.
            fileName = fileName.substring(0, fileName.indexOf("."));
            if (fileName.matches(InitializedData.DATAFILEPATT)) {// 初始化表数据
                List<Table> data = ds.getTableData();
                geInitDataSql.insertData(data);
            } else if (fileName.matches(InitializedData.SCHEFILEPATT)) {// 初始化表结构以及数据
                List<Table> data = ds.getSchemaData();
                // An empty schema is only logged; createTable is still called with it.
                if (data == null || data.size() == 0) {
                    log.error(filePath + "为空：没有可执行的数据");
                }
                geInitDataSql.createTable(data);
            }
        }
    }

    /**
     * 获取insert语句
     * 
     * @param tableName
     * @param columnList
     * @param dataList
     * @return
     */
    private List<String> getSqlList(String tableName, List<String> columnList,
                    HashMap<String, String> columnTypeMap, List<HashMap<String, String>> dataList) {
        List<String> sqlList = null;
        StringBuffer sqlPreFix = null;
        // Returns null unless the table name, the column list and the row list are all non-empty.
        if (!StringUtil.isNullOrEmpty(tableName) && columnList != null && columnList.size() > 0&&dataList!=null&&dataList.size()>0) {
            sqlList = new ArrayList<String>();
            sqlPreFix = new StringBuffer();
            sqlPreFix.append("INSERT INTO ").append(tableName).append("(");
            for (String column : columnList) {
                sqlPreFix.append(column).append(", ");
            }
            // Drops the final comma and space before VALUES, e.g. INSERT INTO T(ID, NAME)VALUES(.
            sqlPreFix.delete(sqlPreFix.length() - 2, sqlPreFix.length()).append(")VALUES(");
            for (HashMap<String, String> dataMap : dataList) {
                StringBuffer sql = new StringBuffer();
                sql.append(sqlPreFix);
                for (String column : columnList) {
                    // Columns with no type entry count as STRING. Empty values become NULL, NUMBER
                    // values go in raw, DATE values as DATE'value', the rest in single quotes;
                    // e.g. ID 5 typed NUMBER and NAME abc give VALUES(5, 'abc').
                    String columnType = (columnTypeMap != null && columnTypeMap.get(column) != null) ? columnTypeMap
                                    .get(column) : "STRING";
                    String data = dataMap.get(column);
                    if (StringUtil.isNullOrEmpty(data)) {
                        sql.append("NULL, ");
                    } else if (columnType.equalsIgnoreCase("NUMBER")) {
                        sql.append(data).append(", ");
                    } else if (columnType.equalsIgnoreCase("DATE")) {
                        sql.append("DATE'").append(data).append("', ");
                    } else {
                        sql.append("'").append(data).append("', ");
                    }
                }
                sql.delete(sql.length() - 2, sql.length()).append(")");
                sqlList.add(sql.toString());
            }
        }
        return sqlList;
    }

    /**
     * 处理sql文件，执行其中的sql
     * 
     * @param filePath
     * @throws Exception
     */
    private void initSqlFile(String filePath) throws Exception {
        // Splits a UTF-8 script into statements and runs them all in one executeSql transaction.
        List<String> sqlList = new ArrayList<String>();
        // 按行读取文件
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath),
                        "utf-8"));
        // 拼接所有行
        StringBuffer sqlSb = new StringBuffer();
        // Each line loses everything from -- onward and is trimmed, and a semicolon that then ends
        // it becomes the separator; so a; b; on one line stays the single statement a; b, while a
        // statement may span lines, joined by spaces.
        String line = null;
        // 去掉行注释
        while ((line = br.readLine()) != null) {
            // 行尾的;替换成@#&后拼接成一行
            sqlSb.append(line.replaceAll("--.*", "").trim().replaceAll(";$", SQLSEPARATOR)+" ");

        }
        br.close();
        // 去掉块注释后，多条sql按分隔符进行拆分
        String[] sqlArr = sqlSb.toString().trim().replaceAll("/\\*(.|[\r\n])*?\\*/", " ")
                        .split(SQLSEPARATOR);
        // 获取可执行的sql
        for (int i = 0; i < sqlArr.length; i++) {
            String sql = sqlArr[i];
            // Skips empty pieces, such as those between two adjacent separators.
            if (sql.equals("")) {
                continue;
            }
            sqlList.add(sql);
        }
        sqlSb.setLength(0);

        executeSql(sqlList);

    }

    /**
     * 执行sql脚本
     * 
     * @param sqlList
     * @throws SQLException
     */
    private void executeSql(List<String> sqlList) throws SQLException,BimisException{
        Statement statement = null;
        Connection conn = null;
        // Opens its own session for this list; one statement object and one transaction run the
        // statements in list order.
        JrafSession session = JrafSessionFactory.getInstance().openSession();
        CommonDao commonDao = new CommonDao(session);
        try {
            conn = commonDao.getSqlSession().getConnection();
            commonDao.beginTransaction();
            statement = conn.createStatement();
            for (String sql : sqlList) {
                log.info("sql:" + sql);
                statement.execute(sql);
            }
            commonDao.commitTransaction();
        } catch (SQLException e) {
            // Only an SQLException rolls back the transaction before being rethrown; other
            // exceptions skip the rollback, but the session is still closed.
            log.error("SQL执行错误");
            commonDao.rollBack();
            throw e;
        } finally{
        	if(statement!=null){
        		statement.close();
        	}
        	session.close();
        }
    }

    /**
     * 获取数据库类型
     * 
     * @return
     */
    private String getDBType() {
        // Database type comes from InitConfigActor's configuration bean, or null when no bean is
        // returned; callers compare it case-insensitively with DBType names or upper-case it.
        DatabaseBean bean = InitConfigActor.ReaderXml();
        if (bean != null) {
            return bean.getDbType();
        }
        return null;
    }

    /**
     * 获取excell每个单元格的值
     * 
     * @param cell
     * @return
     */
    public static String getCellValue(Cell cell) {
        String value = null;
        // A missing cell gives null, and so does a blank one.
        if (null == cell) {
            return null;
        }
        int cellType = cell.getCellType();
        switch (cellType) {
        case Cell.CELL_TYPE_STRING:
            value = cell.getStringCellValue();
            break;
        case Cell.CELL_TYPE_BOOLEAN:
            value = cell.getBooleanCellValue() + "";
            break;
        case Cell.CELL_TYPE_NUMERIC:
            // Numeric cells are formatted as the sheet shows them, applying the cell's number or
            // date format, not returned as a raw double.
            HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
            value = dataFormatter.formatCellValue(cell);
            break;
        case Cell.CELL_TYPE_FORMULA:
            // Formula cells return the formula text, not its computed result.
            value = cell.getCellFormula();
            break;
        case Cell.CELL_TYPE_BLANK:
            break;
        default:
            // Any other cell type is read as rich text.
            value = cell.getRichStringCellValue().getString();
        }
        // Non-null results are trimmed of surrounding whitespace.
        if (value != null) {
            value = value.trim();
        }
        return value;
    }
}
