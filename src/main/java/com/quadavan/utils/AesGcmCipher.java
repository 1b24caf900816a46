/*
 * Encrypts and decrypts strings with AES in GCM mode, using the form Base64 ciphertext, a colon,
 * then the Base64 IV. Each method returns null on any failure instead of throwing.
 */
package com.quadavan.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Source that handles AES/GCM encryption/decryption.
 * The key is taken from the first 16 bytes of the given string.
 */
public class AesGcmCipher {

	public static String decrypt(String encrypted,String optKey) {
		try {
			if(optKey != null){
				// getBytes uses the platform default charset. A key shorter than 16 bytes throws
				// during the copy, and the method returns null.
				byte[]  optKeyBytes = optKey.getBytes();
				byte[]  key = new byte[16];

				for (int i = 0; i < 16;i++)
					key[i] = optKeyBytes[i];

				// Part 0 is the ciphertext with its tag and part 1 is the IV; input without a
				// colon fails and returns null.
				String[] encArr = encrypted.split(":");
				byte[] decodedEncrytedBytes = Base64.decode(encArr[0].trim(), Base64.DEFAULT);
				byte[] decodedIvBytes = Base64.decode(encArr[1], Base64.DEFAULT);

				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
				// A changed ciphertext or a wrong key fails the 128-bit tag check in doFinal,
				// which also ends in null.
				GCMParameterSpec spec = new GCMParameterSpec(128, decodedIvBytes);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
				byte[] decrypted_pwd = cipher.doFinal(decodedEncrytedBytes);
				return new String(decrypted_pwd);
			}
		} catch (Exception e) {
		}

		return null;
	}



	public static String encrypt(String plainText,String optKey) {
		try {
			if(optKey != null){
                byte[] optKeyBytes = optKey.getBytes();
                byte[] key = new byte[16];

                for (int i = 0; i < 16;i++)
                    key[i] = optKeyBytes[i];

				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
				// No IV is passed, so the provider generates one during init and getIV reads it
				// back for the output.
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				byte[] iv = cipher.getIV();

				byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());
				String encryptionTextStr = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
				String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT);
				return encryptionTextStr + ":" + ivBase64;
			}
		} catch (Exception e) {
		}

		return null;
	}
}
