package rikka.appops;

import com.google.gson.annotations.SerializedName;

/**
 * The payment server's answer to a verification: code 0 is verified, with the token it issued and
 * the expiry time (0 never expires).
 */
public final class VerifyResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("expire")
    public long expire;
    @SerializedName("token")
    public String token;
}
