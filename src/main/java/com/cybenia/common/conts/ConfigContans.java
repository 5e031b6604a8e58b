package com.cybenia.common.conts;

/**
 * Keys of the assets config file (aldsdkconf.ini).
 */
public class ConfigContans {
    // Google sign-in OAuth client id, also sent as client_id with Google pay notifications
    public static final String GOOGLE_CLIENT_ID = "google-signin-client_id";
}
