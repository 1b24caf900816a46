package com.quadavan.utils;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides the TOTP
 */
@SuppressWarnings({"RedundantSuppression", "unused", "SpellCheckingInspection", "IfCanBeAssert", "MagicConstant"})
public class OtpGenerator {

    private static final int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000,
            10000000, 100000000}; //NON-NLS

    /**
     * Calculates the HMAC hash for the given key and data
     *
     * @param algorithm  The algorithm that should be used
     * @param keyOctets  The key value already in bytes
     * @param dataOctets The data value already in bytes
     * @return The hashed value
     */
    private static byte[] hmac(final String algorithm, final byte[] keyOctets, final byte[] dataOctets) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Create an HMAC SigningKey object from the byte array.
            SecretKeySpec signKey = new SecretKeySpec(keyOctets, "RAW");//NON-NLS
            mac.init(signKey);
            return mac.doFinal(dataOctets);
        } catch (GeneralSecurityException gse) {
            // Wraps the checked exception; generateCode catches it and returns "".
            throw new UndeclaredThrowableException(gse);
        }
    }

    /**
     * Converts Hex string to bytes
     *
     * @param hex The hex String
     * @return The bytes of the hex string
     */
    private static byte[] hexToKeyBytes(String hex) {
        // Prefixing "10" makes the first byte 0x10, so BigInteger keeps any leading zero bytes of
        // the hex and adds no sign byte. The loop below then drops that first byte. Example:
        // "00ff" becomes 0x1000ff, then bytes {0x10, 0x00, 0xff}, then the key {0x00, 0xff}.
        BigInteger b = new BigInteger("10" + hex, 16); //NON-NLS
        byte[] byteArray = b.toByteArray();

        byte[] keyBytes = new byte[byteArray.length - 1];
        for (int i = 0; i < keyBytes.length; i++) keyBytes[i] = byteArray[i + 1];

        return keyBytes;
    }

    /**
     * Generates the TOTP form the given values
     *
     * @param k       The key
     * @param c       The counter value
     * @param digits  The number of digits in the otp
     * @param crypto  The crypto function algorithm
     * @return The totp code
     */
    private static String generateTotp(final String k, String c, String digits, final String crypto) {
        int codeDigits = Integer.decode(digits).intValue();
        String result;
        while (c.length() < 16) c = "0" + c; //NON-NLS
        // Get the HEX in a Byte[]
        byte[] msg = hexToKeyBytes(c);
        byte[] k1 = hexToKeyBytes(k);
        byte[] hash = hmac(crypto, k1, msg);
        // The low four bits of the last hash byte give an offset of 0 to 15, so offset + 3 is at
        // most 18 and stays inside the 32-byte HmacSHA256 output.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking the top byte with 0x7f keeps the 31-bit value non-negative, so the modulo below
        // never yields a negative code.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) |
                (hash[offset + 3] & 0xff);
        // codeDigits must be 0 to 8 to index the table; "6" selects 1000000.
        int otp = binary % powersOfTen[codeDigits];
        result = Integer.toString(otp);
        while (result.length() < codeDigits) result = "0" + result; //NON-NLS
        return result;
    }

    /**
     * Converts the given string to hex
     *
     * @param arg The string
     * @return The hex string
     */
    private static String toHex40(String arg) {
        // Pads to at least 40 hex digits, and longer keys are not cut. getBytes() uses the
        // platform default charset.
        return String.format("%040x", new BigInteger(1, arg.getBytes())); //NON-NLS
    }

    /**
     * Generates code with the secr key and the current time in seconds
     *
     * @param secretKey current secret key
     * @param timeStamp current time in seconds, so the counter steps every 30 seconds
     * @return The totp code
     */
    public static String generateCode(String secretKey, long timeStamp) {
        String result = "";
        try {
            String key = toHex40(secretKey); //NON-NLS
            // The counter is timeStamp / 30 as hex, padded below to 16 hex digits (8 bytes).
            // Example: 90 gives 3, which becomes "0000000000000003".
            String counter = Long.toHexString(timeStamp / 30).toUpperCase();
            String digits = "6"; //NON-NLS
            String crypto = "HmacSHA256"; //NON-NLS

            result = "";
            while (counter.length() < 16) {
                counter = "0" + counter; //NON-NLS
            }
            // Using the counter
            result += generateTotp(key, counter, digits, crypto); //NON-NLS
        } catch (Exception e) {
        }
        return result;
    }
}
