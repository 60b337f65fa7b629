/*
 * Enum of server base addresses whose getUrl checks a system property named from the lowercased
 * constant name on every call, falling back to the built-in address.
 */
package com.nortazo.constants;

import java.util.Locale;

/**
 * Server addresses. The system property "nortazo.baseurl" points BASEURL elsewhere, such as at the
 * stand-in server in stubs/.
 */
public enum Urls {
    BASEURL("https://www.nortazo.example/api/");

    private final String url;

    Urls(String url) {
        this.url = url;
    }

    public String getUrl() {
        return System.getProperty("nortazo." + name().toLowerCase(Locale.ENGLISH), url);
    }
}
