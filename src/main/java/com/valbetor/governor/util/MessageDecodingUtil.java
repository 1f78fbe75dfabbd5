/*
 * Decodes a whole byte array or a slice of it into a String using GB18030, returning null for a
 * null array or an unsupported charset.
 */
package com.valbetor.governor.util;

import java.io.UnsupportedEncodingException;

public class MessageDecodingUtil {
	
	public static final String CHAR_SET = "GB18030";

	/**
	 * 解码
	 * @param bufferData
	 * @return
	 */
	public synchronized static String decoding(final byte[] bufferData) {
		if (bufferData == null) {
			return null;
		}

		String dataStr = null;
		try {
			dataStr = new String(bufferData, CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return dataStr;
	}
	
	/**
	 * 解码
	 * @param bufferData
	 * @return
	 */
	public synchronized static String decoding(final byte[] bufferData, int offset, int length) {
		if (bufferData == null) {
			return null;
		}

		String dataStr = null;
		try {
			// An offset or length outside the array makes the String constructor throw
			// IndexOutOfBoundsException, which is not caught here.
			dataStr = new String(bufferData, offset, length, CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return dataStr;
	}
	
}
