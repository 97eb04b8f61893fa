package rikka.appops;

/**
 * Where the backend is: the system property "appops.api.base_url", else the backend stand-in on
 * this machine (stubs/rikka/appops/backend).
 */
public final class ApiSettings {

    public static String baseUrl() {
        return System.getProperty("appops.api.base_url", "http://127.0.0.1:8787/");
    }
}
