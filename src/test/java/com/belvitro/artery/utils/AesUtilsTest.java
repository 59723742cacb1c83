/*
 * Exercises three forms of AesUtils: a password-wrapped stream pair, byte-array encryption with a
 * Base64 key, and string encryption with an explicit key and IV. Each test round-trips data, then
 * checks the CryptoException message for a wrong password, a cut-short stream or null input.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belvitro.artery.utils.exceptions.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class AesUtilsTest {

    private static final byte[] DATA = "secret payload".getBytes(StandardCharsets.UTF_8);

    /**
     * The bytes are read only after the wrapping stream is closed, so anything it writes on close
     * is included.
     */
    private static byte[] encryptStream(String password) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream os = AesUtils.wrapOutputStream(bytes, password)) {
            os.write(DATA);
        }
        return bytes.toByteArray();
    }

    @Test
    void streamsRoundTripAndRejectWrongPasswordOrTruncatedInput() throws Exception {
        byte[] encrypted = encryptStream("pa55word");

        assertArrayEquals(DATA, AesUtils.wrapInputStream(new ByteArrayInputStream(encrypted), "pa55word").readAllBytes());
        // A wrong password fails when the stream is wrapped, before any read, and the message
        // names the mismatch.
        assertEquals("Passwords do not match", assertThrows(CryptoException.class,
                () -> AesUtils.wrapInputStream(new ByteArrayInputStream(encrypted), "wrong")).getMessage());
        // Keeping only the first 20 encrypted bytes must make wrapping fail with Invalid input
        // length rather than yield partial plaintext.
        assertEquals("Invalid input length", assertThrows(CryptoException.class,
                () -> AesUtils.wrapInputStream(new ByteArrayInputStream(Arrays.copyOf(encrypted, 20)), "pa55word")).getMessage());
    }

    @Test
    void bytesRoundTripWithBase64Key() throws Exception {
        // The 16 ASCII characters give 16 key bytes, an AES-128 key size, and encrypt takes the
        // key Base64-encoded.
        String key = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        byte[] cipherText = AesUtils.encrypt(key, DATA);

        assertArrayEquals(DATA, AesUtils.decrypt(key, cipherText));
        // The cipher text starts with the IV. Its first IV_SIZE bytes and the rest, passed
        // separately to the three-argument decrypt, give back the same data.
        byte[] iv = Arrays.copyOf(cipherText, AesUtils.IV_SIZE);
        byte[] body = Arrays.copyOfRange(cipherText, AesUtils.IV_SIZE, cipherText.length);
        assertArrayEquals(DATA, AesUtils.decrypt(key, iv, body));
    }

    @Test
    void stringsRoundTripAndNullInputFails() throws Exception {
        // Key and IV are each 16 characters long.
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";

        assertEquals("hello", AesUtils.decrypt(AesUtils.encrypt("hello", key, iv), key, iv));
        assertEquals("Null input", assertThrows(CryptoException.class, () -> AesUtils.encrypt(null, key, iv)).getMessage());
    }
}
