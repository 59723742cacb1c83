/*
 * Checks the single-assignment rule of SealedReference: get before seal throws, seal sets the
 * value once, and a second seal throws and leaves the first value.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SealedReferenceTest {

    @Test
    void getNeedsSealAndSealWorksOnce() {
        SealedReference<String> ref = new SealedReference<>();
        assertThrows(IllegalStateException.class, ref::get);

        ref.seal("first");
        assertEquals("first", ref.get());
        assertThrows(IllegalStateException.class, () -> ref.seal("second"));
        assertEquals("first", ref.get());
    }

    @Test
    void ofSeals() {
        // of returns an already sealed reference, so sealing it again throws.
        SealedReference<String> ref = SealedReference.of("value");

        assertEquals("value", ref.get());
        assertThrows(IllegalStateException.class, () -> ref.seal("other"));
    }
}
