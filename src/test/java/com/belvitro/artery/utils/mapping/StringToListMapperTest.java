/*
 * Checks that StringToListMapper converts between a JSON array string and a list in both
 * directions, writing compact output.
 */
package com.belvitro.artery.utils.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringToListMapperTest {

    private final StringToListMapper mapper = new StringToListMapper();

    @Test
    void mapsJsonArrayToListAndBack() {
        assertEquals(List.of("a", "b"), mapper.asList("[\"a\",\"b\"]"));
        assertEquals("[\"a\",\"b\"]", mapper.asString(List.of("a", "b")));
    }

    @Test
    void inputThatIsNotJsonArrayGivesEmptyList() {
        // A JSON object, not an array, yields an empty list rather than an exception.
        assertTrue(mapper.asList("{\"a\":1}").isEmpty());
    }
}
