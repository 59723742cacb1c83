package com.belvitro.artery.utils;

import com.belvitro.artery.utils.exceptions.CryptoException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.apache.commons.codec.binary.Hex;

public class HashUtils {

    private HashUtils() {
    }

    /**
     * Encodes the SHA-256 digest of the input as Base64.
     *
     * @param input The string which needs to be hashed.
     * @return The hash of the input string as a Base64 string.
     */
    public static String sha256(String input) throws CryptoException {
        final byte[] digest = sha256Digest(input);
        return Base64.getEncoder().encodeToString(digest);
    }

    /**
     * Encodes the SHA-256 digest of the input as a hexadecimal string.
     *
     * @param input The string which needs to be hashed.
     * @return The hash of the input string as a hexadecimal string.
     */
    public static String sha256Hex(String input) throws CryptoException {
        final byte[] digest = sha256Digest(input);
        return Hex.encodeHexString(digest);
    }

    /**
     * SHA256 hash with salt
     *
     * @param input input string which needs to be hashed
     * @param salt  salt which needs to be appended to the input
     * @return The hash of the input and salt string after base64 encoding.
     * @throws CryptoException
     */
    public static String sha256(String input, String salt) throws CryptoException {
        return sha256(input.concat(salt));
    }


    private static byte[] sha256Digest(String input) throws CryptoException {
        try {
            final MessageDigest digester = MessageDigest.getInstance("SHA-256");
            return digester.digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * SHA512 hash
     *
     * @param input input string which needs to be hashed
     * @return The hash of the input string after base64 encoding.
     * @throws CryptoException
     */
    public static String sha512(String input) throws CryptoException {
        final byte[] digest = sha512Digest(input);
        return Base64.getEncoder().encodeToString(digest);
    }

    /**
     * SHA512 hash with salt
     *
     * @param input input string which needs to be hashed
     * @param salt  salt which needs to be appended to the input
     * @return The hash of the input and salt string after base 64 encoding.
     * @throws CryptoException
     */
    public static String sha512(String input, String salt) throws CryptoException {
        return sha512(input.concat(salt));
    }

    private static byte[] sha512Digest(String input) throws CryptoException {
        try {
            final MessageDigest digester = MessageDigest.getInstance("SHA-512");
            return digester.digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }
}
