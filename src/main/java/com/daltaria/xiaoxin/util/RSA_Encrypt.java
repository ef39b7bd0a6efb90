package com.daltaria.xiaoxin.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 加解密
 */
public class RSA_Encrypt {

	/**
	 * 3DES（DESede/ECB/PKCS5Padding）解密。data 为 Base64 文本；key 取其 UTF-8 字节，
	 * 不足 24 字节时补 0，多出的舍去。解不开时返回 null
	 */
	public static String decryptThreeDESECB(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			// DESedeKeySpec needs at least 24 key bytes; the fixed 24-byte array always has them.
			byte[] keyBytes = new byte[24];
			byte[] raw = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretKey = factory.generateSecret(new DESedeKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// Bad Base64, a wrong key or bad padding all throw here and end as null.
			byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			CommonTools.outputError(e);
			return null;
		}
	}
}
