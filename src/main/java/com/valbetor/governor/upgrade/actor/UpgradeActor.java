/*
 * Deploys an uploaded zip package into the running web application and can roll it back. doUpgrade
 * saves the stored file under upgradeDir and unpacks it. The private doUpgrade then copies
 * top-level jars into WEB-INF/lib, loads their classes through a fresh class loader, and copies
 * each file from subdirectories to the same relative place under the web path, first saving every
 * replaced file into a sibling -backup directory. rollBackUpgrade sends such a backup directory
 * back through the same copy path, and getUpgrHist pages the upgrade history records.
 */
package com.valbetor.governor.upgrade.actor;

import com.valbetor.governor.util.FileHelper;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 存储库升级任务类.
 */
public class UpgradeActor extends Actor {
	
	/**
	 * 热部署升级
	 * @return
	 * @throws Exception
	 */
	public Document doUpgrade()  throws Exception{
		Element ele = req.getReqData();
		String fileid = ele.getChild("filename").getAttributeValue("fileid");
		String name = ele.getChild("filename").getAttributeValue("name");
		BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(),Long.parseLong(fileid));
		String upgradeFilePath = FileUtil.getHomePath() + ".." + File.separator + "upgradeDir";
		File upgradeDir = new File(upgradeFilePath);
		if (!upgradeDir.exists()) {
			FileUtil.createDir(upgradeFilePath, false);
		}
		
		// writeFiletoDic returns the File from FileHelper.unZipFile, which the private doUpgrade
		// then lists as a directory.
		File unzipFile = writeFiletoDic(bf.getFileDataAsStream(), upgradeFilePath + File.separator + new File(name).getName());
		
		File zip=new File(unzipFile.getPath()+".zip");
		// This only schedules deletion at JVM exit of a file named after the unpacked directory
		// plus .zip; nothing is removed now.
		zip.deleteOnExit();
		
		doUpgrade(unzipFile, true);
		return req.getPkg();
	}
	
	/**
	 * 取得升级历史记录
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public Document getUpgrHist() throws BimisException, JDOMException {
		String hql = "from BdssUpgrHist order by acctdt desc"; 			
		Element ele = this.commonDao.queryByHqlWithPage(hql, (Map) null, req.getReqPageInfo());
		// removeContent detaches the result rows from the wrapper element. A JDOM node can have
		// only one parent, so the rows must be free before addRspData attaches them.
		req.addRspData(ele.removeContent());
		return req.getPkg();
	}
	
	/**
	 * 回滚升级案例.
	 * @return
	 * @throws Exception
	 */
	public Document rollBackUpgrade()  throws Exception{
		String filena = req.getReqDataStr("filena");	//取得备份文件名称.	
		// The backup directory is named after the package; for example patch.zip maps to
		// patch-backup, the name the private doUpgrade gives it.
		filena = new File(filena).getName().replaceAll(".zip", "-backup");
		String filePath = FileUtil.getWebPath()+File.separator+"WEB-INF"+File.separator+"upgradeDir"+File.separator+filena;
		// The backup is applied like a new package with backup enabled, so the files it overwrites
		// are saved to patch-backup-backup.
		doUpgrade(new File(filePath), true);
		return req.getPkg();
	}

	
	/**
	 * <pre>业务流程：
	 * 1.创建备份文件夹
	 * 2.查询文件目录下所有的jar文件及子目录中的文件
	 * 3.循环用新版本文件替换老文件，同时备份老文件
	 * 4.重新加载新版本jar中的类
	 * </pre>
	 * @param unzipFile 文件目录
	 * @param isBackup 是否备份老文件
	 */
	@SuppressWarnings("deprecation")
	private void doUpgrade(File unzipFile,boolean isBackup) throws Exception {
		//创建备份文件夹
		File backupDir = null;
		if(isBackup){
			// The backup directory sits next to the unpacked one, for example
			// upgradeDir/patch-backup for upgradeDir/patch. With isBackup false it stays null and
			// is never used.
			backupDir = new File(unzipFile.getPath()+"-backup");
			if(!backupDir.exists()){
				backupDir.mkdir();
			}
		}
		// Only jars at the top level and the files inside subdirectories are handled; other
		// top-level files are skipped.
		File[] fileList = unzipFile.listFiles();
		List<File> lc = new ArrayList<File>();;
		for(File f : fileList){
			if(f.isFile() && f.getName().endsWith(".jar")){
				URL url = f.toURI().toURL();
				// Adding the jar to lc means replaceFiles also copies it to the top of the web
				// path, in addition to the WEB-INF/lib copy.
				lc.add(f);
				replaceJarFile(f, backupDir, isBackup);
				// Each jar gets its own loader whose parent is the context class loader. Because
				// delegation goes to the parent first, a class the parent can already see is
				// resolved from the parent, not from the new jar.
				URLClassLoader loader = new URLClassLoader(new URL[]{url},Thread.currentThread().getContextClassLoader());
				loadJarFile(f, loader);
			}else if(f.isDirectory()){
				queryAllFiles(lc, f);
			}
		}
		// The trailing separator makes the prefix swap in replaceFiles leave a relative path with
		// no leading separator.
		replaceFiles(lc, unzipFile.getPath()+File.separator, backupDir, isBackup);
	}
	
	/**
	 * Loads every .class entry of the jar by name; for example com/x/Foo.class becomes com.x.Foo.
	 * A class that cannot be resolved throws and stops the upgrade.
	 */
	private void loadJarFile(File f,URLClassLoader loader) throws Exception{
		JarFile jarFile = new JarFile(f);
		Enumeration<?> entries = jarFile.entries();
		JarEntry jarEntry=null;
		while(entries.hasMoreElements()){
			 jarEntry  = (JarEntry) entries.nextElement();
		      if (jarEntry.getName().endsWith(".class")){
		            // Load the class
		    	  String className = jarEntry.getName().substring(0, jarEntry.getName().length() - ".class".length()).replace('/', '.');
		    	  loader.loadClass(className);
		      }
		}
	}
	
	/**
	 * Backs up the same-named jar in WEB-INF/lib if there is one, deletes it, then streams the new
	 * jar into its place in 1 KB chunks.
	 */
	private void replaceJarFile(File f,File backupDir,boolean isBackup) throws Exception{
			String oldfilePath = FileUtil.getWebPath()+
					"WEB-INF"+File.separator+"lib"
					+File.separator+f.getName();
			File oldFile = new File(oldfilePath);
			if(oldFile.exists()){
				if(isBackup){
					FileHelper.copyFileToDirectory(oldfilePath, backupDir.getPath());
				}
				oldFile.delete();
			}
			FileInputStream in = new FileInputStream(f);
			FileOutputStream out = new FileOutputStream(oldFile);
			byte[] buff = new byte[1024];
			int read = 0;
			while((read = in.read(buff)) > 0){
				out.write(buff, 0, read);
			}
			in.close();
			out.close();
	}
	
	private void replaceFiles(List<File> listFile,String unzipFilePath,File backupDir,boolean isBackup) throws IOException{
		String webPath = FileUtil.getWebPath();
		for(File f : listFile){
					// The unpacked prefix is swapped for the web path; for example
					// upgradeDir/patch/WEB-INF/classes/a.xml becomes the web path followed by
					// WEB-INF/classes/a.xml.
					String oldfilePath = f.getPath().replace(unzipFilePath, webPath);
					File oldFile = new File(oldfilePath);
					if(oldFile.exists()){
						//新文件覆盖老文件之前备份老文件
						if(isBackup){
							// The backup keeps the same relative layout, for example
							// patch-backup/WEB-INF/classes/a.xml, and its parent directories are
							// created first.
							String bpPath = oldfilePath.replace(webPath, backupDir.getPath()+File.separator);
							File bpPFile = (new File(bpPath)).getParentFile();
							if(!bpPFile.exists()){
								bpPFile.mkdirs();
							}
							FileHelper.copyFile(oldfilePath, bpPath);
						}
						oldFile.delete();
					}
					// Parent directories are created so that files in directories new to the
					// application can be written.
					oldFile.getParentFile().mkdirs();
					FileInputStream in = new FileInputStream(f);
					FileOutputStream out = new FileOutputStream(oldFile);
					byte[] buff = new byte[1024];
					int read = 0;
					while((read = in.read(buff)) > 0){
						out.write(buff, 0, read);
					}
					in.close();
					out.close();
		}
	
	}

	@SuppressWarnings("deprecation")
	private File writeFiletoDic(InputStream in, String filePath) throws Exception{
		FileOutputStream out = new FileOutputStream(filePath);
		
		byte[] b = new byte[1024];
		int len = 0;
		while((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
		out.flush();
		out.close();
		in.close();
		// The stream is fully written and closed before unpacking, and the caller treats the
		// returned File as the unpacked directory.
		return FileHelper.unZipFile(filePath,null);
	}
	
	/**
	 * Walks depth first, appending every regular file under f to fileList, and returns that same
	 * list.
	 */
	private List<File> queryAllFiles(final List<File> fileList, File f) {
			if (f.isFile()) {
				fileList.add(f);
			} 
			else if (f.isDirectory()) {
				File[] list = f.listFiles();
				for (File file : list) {
					queryAllFiles(fileList, file);
				}
			}
			return fileList;
	}

}
