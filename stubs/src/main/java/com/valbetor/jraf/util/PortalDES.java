/* Stand-in for the JRAF framework: DES of stored passwords under the framework's own key, as hex text. */
package com.valbetor.jraf.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class PortalDES {

	private static final String KEY = "JrafPtl8";

	public static String encodeStr(String text) {
		try {
			return Crypto.toHex(Crypto.des(Cipher.ENCRYPT_MODE, KEY, text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 非十六进制或非整块抛IllegalBlockSizeException, 密文错误抛BadPaddingException */
	public static String decodeStr(String hexText) throws GeneralSecurityException {
		if (hexText == null) {
			return null;
		}
		return new String(Crypto.des(Cipher.DECRYPT_MODE, KEY, Crypto.fromHex(hexText)), StandardCharsets.UTF_8);
	}
}
