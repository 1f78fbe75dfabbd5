/*
 * Small file helpers: a buffered GB18030 line reader, a read-only memory map of a whole file, and
 * an append of a string at a file's end. Each catches its exceptions, logs the message, and
 * returns null or nothing rather than throwing.
 */
package com.valbetor.governor.util;

import com.valbetor.jraf.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 
 * 操作LargeFile的工具类文件
 */
public class LargeFileManager {

	private static Log log = new Log(LargeFileManager.class);

	/**
	 * 逐行读取文件
	 * 
	 * @param file
	 *            待读取的文件
	 * @return 返回用于读取该文件的BufferedReader
	 */
	public static BufferedReader readFileByLine(File file) {
		BufferedInputStream bis = null;
		BufferedReader in = null;
		try {
			// Returns null if the file cannot be opened; the caller must close the returned
			// reader, which also closes the file stream.
			bis = new BufferedInputStream(new FileInputStream(file));
			in = new BufferedReader(new InputStreamReader(bis, "GB18030"),
					10240);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return in;
	}

	/**
	 * 以只读方式将整个文件映射到内存，使用RandomAccessFile类、FileChannel类、MappedByteBuffer类
	 * 
	 * @param file
	 * @return MappedByteBuffer
	 */
	public static MappedByteBuffer readFileByLineWithMap(File file) {
		RandomAccessFile rafi = null;
		FileChannel fci = null;
		MappedByteBuffer mbbi = null;
		try {
			rafi = new RandomAccessFile(file, "r");
			// 获得文件通道
			fci = rafi.getChannel();
			// 把文件映射用MappedByteBuffer获得
			long size = fci.size();
			// The map spans bytes 0 to the size at this moment; a file over Integer.MAX_VALUE
			// bytes makes map throw, so null is returned.
			mbbi = fci.map(FileChannel.MapMode.READ_ONLY, 0, size);
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			// 映射建立后不依赖文件通道, 可以关闭
			try {
				if (rafi != null)
					rafi.close();
			} catch (Exception e) {
				log.logError(e.getMessage());
			}
		}
		return mbbi;
	}

	/**
	 * 逐行写入
	 * 
	 * @param f
	 *            待被写入的文件
	 * @param line
	 *            写入文件的内容
	 */
	public static void writeFileByLine(File f, String line) {
		FileChannel fcout = null;
		try {
			fcout = new RandomAccessFile(f, "rw").getChannel();
			// 将line写入到文件结尾处
			fcout.write(ByteBuffer.wrap(line.getBytes()), fcout.size());
			fcout.close();
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

}
