/*
 * Unchecked exception naming a configuration key that has no value set.
 */
package com.belvitro.artery.utils.exceptions;

public class MissingPropertyException extends RuntimeException {

    public MissingPropertyException(String key) {
        super("The property " + key + " is not set");
    }

}
