package com.briravia.caigou.utils;

import java.security.MessageDigest;

/**
 * Message digests for the signed requests of UpdateManager.
 */
public class SecurityUtil {

    /** Algorithm name for encryptBySalt. */
    public static final String MD5 = "MD5";

    /**
     * Digest of content followed by salt (UTF-8), with the named algorithm, as lower-case hex;
     * null if the algorithm is unknown.
     */
    public static String encryptBySalt(String algorithm, String content, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest((content + salt).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
