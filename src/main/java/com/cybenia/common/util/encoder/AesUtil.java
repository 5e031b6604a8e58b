package com.cybenia.common.util.encoder;

/**
 * Decodes nothing: the hidden constants in Constants stay as they are. getDesString hands back its
 * argument unchanged, so the jobs built on those constants (game-center phone codes, the web charge
 * page, the customer-service page) get the opaque text as their base and do not work here.
 */
public class AesUtil {

    public String getDesString(String text) {
        return text;
    }
}
