/*
 * Hashes a string with SHA-256, prefixing the static salt when set, and returns lowercase hex, or
 * null if the algorithm is unavailable.
 */
package edu.pritadex.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaHash {
	
	private static String salt = null;

	public static String getSHA256(String pOriginal) {
		String passwordToHash = pOriginal;
		String hash = null;
		
		if(salt!=null){
			passwordToHash = salt+pOriginal;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] bytes = md.digest(passwordToHash.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits, so dropping the first keeps a leading
				// zero: 0x0a becomes 10a, then 0a.
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

}
