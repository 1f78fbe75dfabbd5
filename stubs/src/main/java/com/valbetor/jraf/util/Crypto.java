/* Stand-in for the JRAF framework: MD5 digests and DES under a given key, as hex text. */
package com.valbetor.jraf.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypto {

	/** UTF-8文本的MD5, 32位小写十六进制 */
	public static String encodeMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 框架存储的加盐密码: MD5(用户编码+密码MD5) */
	public static String jrafEncodeMD5Salt(String usercode, String md5) {
		return encodeMD5(usercode + md5);
	}

	/** 用8字节密钥按DES/ECB/PKCS5Padding解密十六进制文本 */
	public static String decodeByKey(String key, String hexText) throws GeneralSecurityException {
		return new String(des(Cipher.DECRYPT_MODE, key, fromHex(hexText)), StandardCharsets.UTF_8);
	}

	static byte[] des(int mode, String key, byte[] data) throws GeneralSecurityException {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher.doFinal(data);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** 十六进制转字节, 须为整数个DES块(每块16个字符) */
	static byte[] fromHex(String hex) throws IllegalBlockSizeException {
		if (hex == null || hex.length() == 0 || hex.length() % 16 != 0 || !hex.matches("[0-9a-fA-F]+")) {
			throw new IllegalBlockSizeException("不是十六进制的DES密文");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}
