/*
 * Unchecked exception that RetryUtils throws after every attempt of a supplier has failed.
 */
package com.belvitro.artery.utils.exceptions;

public class ArteryRetryException extends RuntimeException {

	public ArteryRetryException(String message) {
		super(message);
	}
}
