package com.group.AlMullaOAS.utility;

/**
 * Server addresses. The host is read from the system property "oas.server" (it must end with
 * "/"); the default is the stand-in server on this machine.
 */
public class UrlConstant {
    public static final String SERVER = System.getProperty("oas.server", "http://127.0.0.1:8765/");
    public static final String BASE_URL = SERVER + "api/";
    public static final String PAYBASE_URL = SERVER + "pay/";
    public static final String DOWNLOAD_URL = SERVER + "receipt/";
}
