/*
 * Turns a directory into a flat list of ZTree nodes, one per file or subdirectory at any depth,
 * each linked to its parent by id. getFileTree starts from the given parent id, and readFile
 * recurses depth first.
 */
package com.valbetor.governor.util;

import com.valbetor.funcpub.tools.bean.ZTree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 树工具类
 */
public class ZTreeUtil {
	/**
	 * 根据文件路径返回ZTree 集合
	 * @param filePath
	 * @param PId
	 * @return
	 */
	
	public static List<ZTree> getFileTree(String filePath,String PId){
		File file = new File(filePath);
		List<ZTree> ztreeList = null;
		// A path that does not exist gives null, not an empty list.
		if(file.exists()){
			ztreeList = new ArrayList<ZTree>();
			readFile(ztreeList, filePath, PId);
			return ztreeList;
		}else{
			return ztreeList;
		}
	}
	
	public static void readFile(List<ZTree> ztreeList,String dirPath,String pId){
		ZTree ztree = null;
		File file = new File(dirPath);
		File[] list = file.listFiles();
		if(list==null){
			return;
		}
		for(int i=0;i<list.length;i++){
			ztree = null;
			// The id joins the current time in milliseconds with the path, so ids stay distinct
			// even when the time repeats.
			String id  = String.valueOf(System.currentTimeMillis())+list[i].getPath();
			if (list[i].isDirectory()){
				ztree = new ZTree(id,pId,list[i].getName(),null,null,null,0,true,list[i].getName(),list[i].getPath());//添加文件夹
				// The recursion runs before this directory's node is added, so a directory's
				// children appear in the list ahead of it.
				readFile(ztreeList,list[i].getPath(), id);
			}else{
				ztree=new ZTree(id, pId, 
							list[i].getName(), null, null, null, 0, false, list[i].getName(), list[i].getPath());//添加文件
			}
			ztreeList.add(ztree);
		}
	}
}
