/*
 * Pins HashUtils digests to fixed expected values: sha256 and sha512 return Base64, and sha256Hex
 * returns lowercase hex.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HashUtilsTest {

    @Test
    void digestsOfAbcMatchKnownValues() throws Exception {
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", HashUtils.sha256("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtils.sha256Hex("abc"));
        assertEquals("3a81oZNherrMQXNJriBBMRLm+k6JqX6iCp7u5ktV05ohkpkqJ0/BqDa6PCOj/uu9RU1EI2Q86A4qmslPpUyknw==",
                HashUtils.sha512("abc"));
    }

    @Test
    void nonAsciiInputIsHashedAsUtf8() throws Exception {
        // é is two bytes in UTF-8, and hashing it through any other charset would change both
        // expected values.
        assertEquals("4a99557e4033c3539de2eb65472017cad5f9557f7a0625a09f1c3f6e2ba69c4c", HashUtils.sha256Hex("\u00e9"));
        assertEquals("nirShjPyRFG9TzwcsgWGohpEw67tvcAbnMj6cpF+p71onIK4vx/vibkRz4zEb6LBzMEAh7IJT9TTNQ7NiFJqLA==",
                HashUtils.sha512("\u00e9"));
    }

    @Test
    void saltIsAppendedToInput() throws Exception {
        // Each two-argument form is checked against hashing the concatenation, so the salt goes
        // after the input with no separator.
        assertEquals(HashUtils.sha256("abcsalt"), HashUtils.sha256("abc", "salt"));
        assertEquals(HashUtils.sha512("abcsalt"), HashUtils.sha512("abc", "salt"));
    }
}
