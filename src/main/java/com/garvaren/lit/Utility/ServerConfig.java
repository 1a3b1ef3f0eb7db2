package com.garvaren.lit.Utility;

/**
 * Server addresses, service keys and switches. Every value can be overridden by the Java system
 * property named beside it; the defaults point at servers on this machine.
 */
public class ServerConfig {

    public enum Environment {
        DEVELOPMENT,
        STAGING,
        PRODUCTION,
        PRODUCTION_V2
    }

    /**
     * Not read from a system property, unlike the values below.
     */
    public static Environment environment = Environment.DEVELOPMENT;

    /**
     * Not overridable. It gates Mixpanel in EventLogger and Instabug touch tracking in
     * MainActivity.
     */
    public static boolean enabled = true;
    public static boolean isDebug = Boolean.parseBoolean(System.getProperty("lit.debug", "true"));

    public static String apiUrl = System.getProperty("lit.apiUrl", "http://127.0.0.1:8180");
    /**
     * The default is built from apiUrl after any override, so apiUrl must stay declared above it.
     * Static fields initialise in order.
     */
    public static String apiRootUrl = System.getProperty("lit.apiRootUrl", apiUrl + "/");
    // The Auth0 stand-in runs in the same server as the API.
    public static String auth0Domain = System.getProperty("lit.auth0Domain", apiUrl);
    // host:port, plain http
    public static String pubnubOrigin = System.getProperty("lit.pubnubOrigin", java.net.URI.create(apiUrl).getAuthority());
    public static String fortuneHost = System.getProperty("lit.fortuneHost", "127.0.0.1");
    /**
     * The default port comes from apiUrl, 8180. getPort gives -1 when apiUrl has no port. A
     * property that is not a number throws NumberFormatException while the class initialises.
     */
    public static int fortunePort = Integer.parseInt(System.getProperty("lit.fortunePort", String.valueOf(java.net.URI.create(apiUrl).getPort())));

    public static String appId = System.getProperty("lit.appId", "app-id");
    public static String secretKey = System.getProperty("lit.secretKey", "secret-key");
    public static String auth0ClientId = System.getProperty("lit.auth0ClientId", "auth0-client-id");
    public static String sdkId = System.getProperty("lit.sdkId", "sdk-id");
    public static String publishKey = System.getProperty("lit.publishKey", "publish-key");
    public static String subscribeKey = System.getProperty("lit.subscribeKey", "subscribe-key");
    public static String mixpanelToken = System.getProperty("lit.mixpanelToken", "mixpanel-token");
}
