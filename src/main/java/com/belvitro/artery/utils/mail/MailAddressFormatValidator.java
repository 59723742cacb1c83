/*
 * Static, non-instantiable check of email address syntax, delegated entirely to JMail.
 */
package com.belvitro.artery.utils.mail;

import com.sanctionco.jmail.JMail;

public class MailAddressFormatValidator {

    private MailAddressFormatValidator() {
    }

    public static boolean validate(String email) {
        return JMail.isValid(email);
    }

}
