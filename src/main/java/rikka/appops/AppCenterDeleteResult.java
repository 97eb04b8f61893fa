package rikka.appops;

/**
 * Body of the backend's answer to a request to delete the App Center data of one install.
 */
public class AppCenterDeleteResult {
    public String message;
}
