package com.belvitro.artery.utils.exceptions;

/**
 * Checked, so callers of AesUtils and HashUtils handle it.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }

}
