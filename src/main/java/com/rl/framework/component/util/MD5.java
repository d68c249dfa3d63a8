/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits; b & 0xff maps each signed
 * byte to 0–255, so %02x prints a byte such as -1 as "ff" and pads small values to two digits.
 */
package com.rl.framework.component.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 *
 */
public class MD5 {
	/**
	 * 字符串UTF-8字节的MD5，32位小写十六进制
	 */
	public static String change(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
