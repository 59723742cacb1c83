/*
 * Provides AES/CBC encryption in two styles: stream wrappers that derive the key from a password
 * with PBKDF2, and one-shot byte and string helpers that take the key directly. wrapOutputStream
 * writes an unencrypted header that wrapInputStream later parses, so the two must agree on field
 * order and sizes. The byte-array encrypt puts its random IV in front of the ciphertext, and the
 * two-argument decrypt strips it off again. Checked failures surface as CryptoException.
 */
package com.belvitro.artery.utils;

import com.belvitro.artery.utils.exceptions.CryptoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String SK_SPEC = "PBKDF2WithHmacSHA1";
    public static final int IV_SIZE = 16; // fixed AES block / iv size

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Length of the AES key in bits. PBKDF2 is asked for this plus AUTH_LENGTH bits, so 256 + 32 =
     * 288 bits, which is 36 bytes.
     */
    private static final int KEY_LENGTH = 256;
    /**
     * Measured in bits: 32 bits = 4 bytes, taken from the front of the derived secret and stored
     * in the header as a password check. SALT_LENGTH reuses the number as a count of salt bytes.
     */
    private static final int AUTH_LENGTH = 32;
    private static final int SALT_LENGTH = AUTH_LENGTH;
    /**
     * PBKDF2 iteration count. Every stream wrap pays this cost once.
     */
    private static final int ITERATIONS = 500000;
    private static final String IV = "lPtbZBHjWnMGkrQyAPuwNQ==";
    /**
     * The header stores an index into these lists. Each list holds one entry, so the written index
     * is 0, and wrapInputStream rejects any larger index.
     */
    private static final List<String> CIPHERS = Collections.singletonList(CIPHER);
    private static final List<String> SK_SPECS = Collections.singletonList(SK_SPEC);

    /**
     * Creates utility class.
     */
    private AesUtils() {
    }

    /**
     * Generate secret. 
     * 
     * @param token secure token (password)
     * @param salt cryptographic salt
     * @param keyLength key length in bits, without the auth part
     * @param skSpec secret key factory algorithm
     * @return generated secret key bytes.
     * @throws InvalidKeySpecException key spec is invalid
     * @throws NoSuchAlgorithmException algorithm not avail in JVM
     */
    private static byte[] generateSecret(String token, byte[] salt, int keyLength, String skSpec)
            throws InvalidKeySpecException, NoSuchAlgorithmException {
        SecretKeyFactory skf = SecretKeyFactory.getInstance(skSpec);
        // The requested length is keyLength + AUTH_LENGTH bits, so the returned array holds the
        // check bytes first and the cipher key after them.
        SecretKey key = skf.generateSecret(new PBEKeySpec(token.toCharArray(), salt, ITERATIONS, keyLength + AUTH_LENGTH));

        return key.getEncoded();
    }

    /**
     * Returns ciphered output stream.
     * 
     * @param os wrap output stream
     * @param password secure password
     * @return enciphered output stream
     * @throws CryptoException 
     */
    public static OutputStream wrapOutputStream(OutputStream os, String password)
            throws CryptoException {
        try {
            byte[] salt = new byte[SALT_LENGTH];
            RANDOM.nextBytes(salt);
            byte cipherIndex = (byte) CIPHERS.indexOf(CIPHER);
            byte skSpecIndex = (byte) SK_SPECS.indexOf(SK_SPEC);
            byte[] secret = generateSecret(password, salt, KEY_LENGTH, SK_SPEC);
            // Splits the 36-byte secret: bytes 0-3 become the check value and bytes 4-35 the
            // 32-byte AES-256 key.
            byte[] akey = Arrays.copyOf(secret, AUTH_LENGTH / 8);
            byte[] enckey = Arrays.copyOfRange(secret, AUTH_LENGTH / 8, secret.length);
            Key ekey = new SecretKeySpec(enckey, "AES");
            Cipher enc = Cipher.getInstance(CIPHER);
            // No IV is passed, so the provider picks a random one, which is read back on the next
            // line for the header.
            enc.init(Cipher.ENCRYPT_MODE, ekey);
            byte[] iv = enc.getIV();
            // The header is 55 bytes: cipher index, key-spec index, the single byte 32
            // (SALT_LENGTH, which the reader multiplies by 8 to get 256 key bits), the 32-byte
            // salt, the 4-byte check value and the 16-byte IV.
            os.write(cipherIndex);
            os.write(skSpecIndex);
            os.write(SALT_LENGTH);
            os.write(salt);
            os.write(akey); // 4 bytes
            os.write(iv);

            // The header goes out in clear. Only bytes written to the returned stream pass through
            // the cipher, and closing that stream writes the final padded block.
            return new CipherOutputStream(os, enc);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Returns deciphered input stream.
     *
     * @param is input stream
     * @param password secure token (password)
     * @return deciphered input stream, otherwise throws exception
     * @throws CryptoException 
     */
    public static InputStream wrapInputStream(InputStream is, String password)
            throws CryptoException {
        try {
            byte[] salt = new byte[SALT_LENGTH];
            int akeylength = AUTH_LENGTH / 8;
            byte[] akeyb = new byte[akeylength];
            byte[] iv = new byte[IV_SIZE];
            int cipherIndex = is.read();
            int skSpecIndex = is.read();
            // The third header byte is the key length in bytes, so 32 becomes 256 bits.
            int keyLength = is.read() * 8;

            // A short read of any fixed-size field rejects the stream before the costly key
            // derivation runs.
            if (is.read(salt) != SALT_LENGTH || is.read(akeyb) != akeylength
                || is.read(iv) != IV_SIZE) {
              throw new CryptoException("Invalid input length");
            }

            if (skSpecIndex >= SK_SPECS.size() || cipherIndex >= CIPHERS.size()) {
                throw new CryptoException("Input is corrupted");
            }

            // Re-derives the secret with the stored salt and length. A different password yields a
            // different 4-byte prefix.
            byte[] secret = generateSecret(password, salt, keyLength, SK_SPECS.get(skSpecIndex));
            byte[] akeyc = Arrays.copyOf(secret, AUTH_LENGTH / 8);
            byte[] enckey = Arrays.copyOfRange(secret, AUTH_LENGTH / 8, secret.length);
            // Comparing the check value before decrypting makes a wrong password fail here with
            // its own message, not as garbage or a padding error later in the stream.
            if (!Arrays.equals(akeyb, akeyc)) {
              throw new CryptoException("Passwords do not match");
            }
            Cipher dec = Cipher.getInstance(CIPHERS.get(cipherIndex));
            Key key = new SecretKeySpec(enckey, "AES");
            IvParameterSpec ivs = new IvParameterSpec(iv);
            // The IV comes from the header, whereas during encryption the cipher chose it.
            dec.init(Cipher.DECRYPT_MODE, key, ivs);

            return new CipherInputStream(is, dec);
        } catch (CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * The output is the 16-byte IV followed by the ciphertext. For example, 20 bytes of data pad
     * to 32 bytes of ciphertext, giving 48 bytes in all.
     */
    private static byte[] encrypt(final String key, final byte[] iv, final byte[] data)
            throws CryptoException {
        try {
            // The key string is the Base64 of the raw AES key, and it must decode to 16, 24 or 32
            // bytes.
            final Key ekey = new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
            final Cipher enc = Cipher.getInstance(CIPHER);
            final IvParameterSpec ivspec = new IvParameterSpec(iv);
            enc.init(Cipher.ENCRYPT_MODE, ekey, ivspec);

            final byte[] cipherText = enc.doFinal(data);

            final byte[] fullCipher = new byte[IV_SIZE + cipherText.length];
            final ByteBuffer fullCipherBuffer = ByteBuffer.wrap(fullCipher);

            fullCipherBuffer.put(iv);
            fullCipherBuffer.put(cipherText);

            return fullCipher;
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    public static byte[] encrypt(final String key, final byte[] data)
            throws CryptoException {
        final byte[] iv = new byte[IV_SIZE];
        // Each call uses a fresh random IV. It travels in front of the result, so decrypt needs
        // only the key.
        RANDOM.nextBytes(iv);
        return encrypt(key, iv, data);
    }

    public static byte[] decrypt(final String key, final byte[] iv, final byte[] data)
            throws CryptoException {
        try {
            final Key dkey = new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
            final Cipher dec = Cipher.getInstance(CIPHER);
            final IvParameterSpec ivspec = new IvParameterSpec(iv);
            dec.init(Cipher.DECRYPT_MODE, dkey, ivspec);

            return dec.doFinal(data);
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Reverses the two-argument encrypt: the first IV_SIZE bytes are the IV and the rest is the
     * ciphertext. Input shorter than 16 bytes gives a negative array size, which throws
     * NegativeArraySizeException, not CryptoException.
     */
    public static byte[] decrypt(final String key, final byte[] cipherText)
            throws CryptoException {
        final ByteBuffer cipherTextBuffer = ByteBuffer.wrap(cipherText);
        final byte[] iv = new byte[IV_SIZE];
        final byte[] cipherTextWithoutIv = new byte[cipherText.length - IV_SIZE];

        cipherTextBuffer.get(iv);
        cipherTextBuffer.get(cipherTextWithoutIv);

        return decrypt(key, iv, cipherTextWithoutIv);
    }

    /**
     * Reverses the three-argument encrypt. The input is Base64 text, and the key and IV are the
     * UTF-8 bytes of the given strings. The IV string must therefore encode to exactly 16 bytes,
     * and the key to 16, 24 or 32 bytes.
     */
    public static String decrypt(String password, String encryptionKey, String iv)
            throws CryptoException {
        if (password == null) {
            throw new CryptoException("Null input");
        }
        // Decoding happens outside the try block, so malformed Base64 throws
        // IllegalArgumentException without being wrapped.
        final byte[] base64Decoded = Base64.getDecoder().decode(password.getBytes());

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(UTF_8), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes(UTF_8)));

            return new String(cipher.doFinal(base64Decoded), UTF_8);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Encrypts the UTF-8 bytes of the input with the SunJCE provider and returns Base64. The same
     * key and IV rules apply as for the three-argument decrypt. Because the caller fixes the IV,
     * equal inputs always produce equal output.
     */
    public static String encrypt(String password, String encryptionKey, String iv)
            throws CryptoException {
        if (password == null) {
            throw new CryptoException("Null input");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(UTF_8), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes(UTF_8)));
            byte[] encryptedPassword = cipher.doFinal(password.getBytes(UTF_8));

            return Base64.getEncoder().encodeToString(encryptedPassword);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }


}
