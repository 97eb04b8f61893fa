package rikka.appops;

/**
 * The analytics identity of this install, which the payment server knows an Alipay renewal by.
 */
public final class Analytics2 {
    public String userId;

    public String getUserId() {
        return userId;
    }
}
