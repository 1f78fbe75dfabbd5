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

	/** MD5 of the UTF-8 text as 32 lower-case hex characters. */
	public static String encodeMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The salted password the framework stores: MD5 of the user code followed by the password's MD5. */
	public static String jrafEncodeMD5Salt(String usercode, String md5) {
		return encodeMD5(usercode + md5);
	}

	/** DES/ECB/PKCS5Padding decryption of hex text under an 8-byte key. */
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

	/** Hex text of whole DES blocks (16 hex characters each); anything else is no cipher text. */
	static byte[] fromHex(String hex) throws IllegalBlockSizeException {
		if (hex == null || hex.length() == 0 || hex.length() % 16 != 0 || !hex.matches("[0-9a-fA-F]+")) {
			throw new IllegalBlockSizeException("not DES cipher text in hex");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}
