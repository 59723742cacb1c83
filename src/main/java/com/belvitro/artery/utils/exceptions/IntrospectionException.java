/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package com.belvitro.artery.utils.exceptions;

public class IntrospectionException extends RuntimeException {

    public IntrospectionException(Throwable cause) {
        super(cause);
    }

}
