/*
 * Checks the two mail address validators separately, one for syntax and one for total length.
 */
package com.belvitro.artery.utils.mail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MailAddressValidatorsTest {

    @Test
    void formatValidatorChecksSyntax() {
        assertTrue(MailAddressFormatValidator.validate("jane.doe@example.com"));
        assertFalse(MailAddressFormatValidator.validate("jane.doe@@example"));
    }

    @Test
    void lengthValidatorAcceptsUpTo254Characters() {
        String domain = "@example.com";
        // The address is padded with a's to 254 characters in all. The 255-character one must be
        // rejected, which makes 254 the upper bound.
        assertTrue(MailAddressLengthValidator.validate("a".repeat(254 - domain.length()) + domain));
        assertFalse(MailAddressLengthValidator.validate("a".repeat(255 - domain.length()) + domain));
    }
}
