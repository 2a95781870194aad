/*
 * Static helper that hashes text with MessageDigest and formats the digest as hex.
 */
package com.valtavik.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashGenerator
{
    /**
     * Lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters.
     */
    public static String makeMD5Hash(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest bytes as unsigned, so no minus sign appears when the first
            // byte's high bit is set.
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
