/*
 * Hashes text into a fixed-length hex string used as a token. There is no key or salt, so the same
 * text always gives the same token.
 */
package com.norleren.musicpiceteacher.security;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 短信请求的防刷 token
 */
public class Crypto {

	/**
	 * Lower-case hex MD5 of the UTF-8 text, 32 characters.
	 */
	public static String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive, and %032x restores leading zeros that BigInteger
			// drops; a digest starting with byte 0x0a would otherwise print 31 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this is not
			// expected; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
