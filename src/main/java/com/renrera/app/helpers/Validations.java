package com.renrera.app.helpers;

public class Validations {
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * A password is valid with at least 6 characters, as the enterValidPassword text tells the user.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
