package com.belvitro.artery.utils.mail;

public class MailAddressLengthValidator {

    private static final int MAX_MAIL_ADDRESS_LENGTH = 254;

    private MailAddressLengthValidator() {
    }

    /**
     * Addresses of up to 254 characters pass; longer ones fail. A null email throws
     * NullPointerException.
     */
    public static boolean validate(String email) {
        return email.length() <= MAX_MAIL_ADDRESS_LENGTH;
    }

}
