package rikka.appops;

/**
 * Reads the purchase strings of the store. They are written as they are (GooglePlayBilling puts
 * "product@@@token"), so decoding returns them unchanged.
 */
public final class StringCodec {

    public static String decode(String value) {
        return value;
    }
}
