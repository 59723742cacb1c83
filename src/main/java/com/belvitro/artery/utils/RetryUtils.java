package com.belvitro.artery.utils;

import com.belvitro.artery.utils.exceptions.ArteryRetryException;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes in Supplier lambdas which are retried for a specified number of times if
 * an exception is thrown.
 *
 */
public final class RetryUtils {

	private static final Logger LOG = LoggerFactory.getLogger(RetryUtils.class);

	private RetryUtils() {
	}

	/**
	 * Retries the supplier for a given number of times if an error is thrown. If the number of retries is
	 * exhausted an <code>ArteryRetryException</code> is thrown. Note that this method will swallow the intermediate
	 * exceptions thrown by the supplier, only logging them.
	 *
	 * @param supplier		  	 The supplier to retry execution on
	 * @param retryCount		 The number of attempts to execute the supplier
	 * @param purposeOfSupplier  Logging information about the supplier cause
	 * @param <T>				 Return type of the supplier
	 * @return	The supplied response
	 */
	public static final <T> T retryFor(Supplier<T> supplier, int retryCount, String purposeOfSupplier) {
		// Zero is allowed: the loop never runs and ArteryRetryException is thrown without calling
		// the supplier.
		if (retryCount < 0) {
			throw new IllegalArgumentException("Attempted to retry a method for a negative number of times");
		}

		int retryIndex = 1;

		// retryCount is the total number of calls, not extra retries, so 3 means attempts 1, 2 and
		// 3 with no pause between them.
		for (; retryIndex <= retryCount; retryIndex++) {
			try {
				return supplier.get();
			} catch (RuntimeException e) {
				// Only RuntimeException is caught, so an Error from the supplier escapes on the
				// first attempt.
				LOG.warn(
						"Unable to {} on attempt {}: {}",
						purposeOfSupplier,
						retryIndex,
						e
				);
			}
		}

		LOG.error(
				"Giving up on attempting to {} after {} failures",
				purposeOfSupplier,
				retryCount
		);

		// The last supplier exception is not attached as the cause and appears only in the warn
		// logs.
		throw new ArteryRetryException(
				"Giving up on attempting to " + purposeOfSupplier
		);
	}

	/**
	 * Retries the supplier for a given number of times if an error is thrown. If the number of retries is
	 * exhausted an <code>ArteryRetryException</code> is thrown. Note that this method will swallow the intermediate
	 * exceptions thrown by the supplier, only logging them.
	 *
	 * @param supplier 	 The supplier to retry execution on
	 * @param retryCount The number of attempts to execute the supplier
	 * @param <T> 	  	 Return type of the supplier
	 * @return	The supplied response
	 */
	public static final <T> T retryFor(Supplier<T> supplier, int retryCount) {
		return retryFor(supplier, retryCount, "execute supplier");
	}
}
