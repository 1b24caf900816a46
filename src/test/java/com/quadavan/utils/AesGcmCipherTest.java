/*
 * Checks AesGcmCipher under Robolectric: encrypting the same text twice with one key gives
 * different output, decryption restores the text, and a wrong or too-short key makes decrypt or
 * encrypt return null rather than throw.
 */
package com.quadavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesGcmCipherTest {

	private static final String KEY = "0123456789abcdefXYZ";

	@Test
	public void roundTripUsesFreshIvAndRejectsWrongOrShortKey() {
		String first = AesGcmCipher.encrypt("jane@example.com", KEY);
		String second = AesGcmCipher.encrypt("jane@example.com", KEY);
		// The same text and key give different output only if each encrypt call adds fresh
		// randomness, such as a new IV.
		assertNotEquals(first, second);
		assertEquals("jane@example.com", AesGcmCipher.decrypt(first, KEY));
		assertNull(AesGcmCipher.decrypt(first, "fedcba9876543210"));
		assertNull(AesGcmCipher.decrypt(first, "short"));
		assertNull(AesGcmCipher.encrypt("x", "short"));
	}
}
