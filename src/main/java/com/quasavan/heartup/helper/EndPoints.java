package com.quasavan.heartup.helper;

/**
 * The server's URLs. They are built on a base address that is a setting:
 * the system property heartup.server, defaulting to this machine.
 */
public class EndPoints {
    private static final String BASE_URL = System.getProperty("heartup.server", "http://localhost:8080/");

    public static final String URL_LOGIN = BASE_URL + "login";
    public static final String URL_REGISTER = BASE_URL + "register";
    public static final String URL_UPDATE_PHR = BASE_URL + "update_phr";
}
