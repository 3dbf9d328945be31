/*
 * Wraps native routines in the aw_crypt library that encrypt and decrypt with a string seed, and
 * adds a random key generator. encrypt yields a String that decrypt takes back, while encryptEx
 * and decryptEx work on byte arrays both ways. Each public entry returns null on a null input or
 * seed before any native call, and decrypt trims trailing zero bytes from the native result.
 */
package com.dorteto.crypt;

import java.util.UUID;

public class AES {
	static {
		// Runs once when the class initializes; if the library is absent, class loading fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("aw_crypt");
	}

	private static native String native_encrypt(byte[] in, int inSize, String seed);
	private static native byte[] native_decrypt(String in, int outSize, String seed);
	private static native byte[] native_encryptEx(byte[] in, int inSize, String seed);
	private static native byte[] native_decryptEx(byte[] in, int outSize, String seed);
	
	public static String encrypt(byte[] in, String seed) {
		if(in == null || seed == null)
			return null;
		
		return native_encrypt(in, in.length, seed);	
	}
	
	public static byte[] encryptEx(byte[] in, String seed) {
		if(in == null || seed == null)
			return null;
		
		return native_encryptEx(in, in.length, seed);	
	}
	
	public static byte[] decryptEx(byte[] in, String seed) {
		if(in == null || seed == null)
			return null;
		
		return native_decryptEx(in, in.length, seed);	
	}
	
	private static byte[] removeZeroTails(byte[] bytes) {
		if(bytes == null)
			return null;
		
		int len;
		// Walks back from the end while the last byte is zero, e.g. {65,66,0,0} stops at len 2; an
		// all-zero array gives len 0 and an empty result.
		for(len = bytes.length; len > 0 && bytes[len - 1] == 0; --len){}
		byte[] str = new byte[len];
		for(int i = 0; i < len; ++i)
			str[i] = bytes[i];
		return str;
	}
	public static byte[] decrypt(String in, String seed) {
		if(in == null || seed == null)
			return null;
		
		byte[] bytes = native_decrypt(in, in.length(), seed);
		return removeZeroTails(bytes);
	}
	
	public static String gen_key() {
		String id = UUID.randomUUID().toString();
		// A UUID string has 8-4-4-4-12 hex groups, so these cuts join the first three groups
		// without dashes into a 16-character hex key.
		return id.substring(0, 8) + id.substring(9, 13) + id.substring(14, 18);
	}
}
