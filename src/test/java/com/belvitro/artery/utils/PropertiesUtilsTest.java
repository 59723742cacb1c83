/*
 * Checks the PropertiesUtils lookup order, defaults, the missing-key error and merging. A JVM
 * system property overrides the same key in the Properties, a default fills an absent key, and an
 * absent required key throws MissingPropertyException.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belvitro.artery.utils.exceptions.MissingPropertyException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesUtilsTest {

    @Test
    void systemPropertyWinsOverFileAndDefaultFillsAbsentKey() {
        Properties props = new Properties();
        props.setProperty("artery.test.port", "80");
        System.setProperty("artery.test.port", "8080");
        // The system property is cleared in finally so that a failed assertion does not leave it
        // set for other tests in the same JVM.
        try {
            assertEquals(8080, PropertiesUtils.getInt(props, "artery.test.port"));
        } finally {
            System.clearProperty("artery.test.port");
        }
        // With the override cleared, the same lookup falls back to the Properties value 80.
        assertEquals(80, PropertiesUtils.getInt(props, "artery.test.port"));
        assertEquals("fallback", PropertiesUtils.getString(props, "artery.test.absent", "fallback"));
        assertEquals(true, PropertiesUtils.getBool(props, "artery.test.absent", true));
    }

    @Test
    void missingRequiredKeyFails() {
        assertEquals("The property db.url is not set", assertThrows(MissingPropertyException.class,
                () -> PropertiesUtils.getString(new Properties(), "db.url")).getMessage());
    }

    @Test
    void mergeLetsSecondWin() {
        Properties first = new Properties();
        first.setProperty("a", "1");
        first.setProperty("b", "1");
        Properties second = new Properties();
        second.setProperty("b", "2");

        // b is in both: the second Properties' value 2 replaces the first's 1, while a, only in
        // first, is kept.
        Properties merged = PropertiesUtils.merge(first, second);

        assertEquals("1", merged.getProperty("a"));
        assertEquals("2", merged.getProperty("b"));
    }
}
