package rikka.appops;

/**
 * Stand-in for the app's hidden string table: the table itself is not part of this tree and is
 * not decoded here, so every lookup returns an empty string.
 */
public final class Ak {

    public static String 一滩(int index) {
        return "";
    }
}
