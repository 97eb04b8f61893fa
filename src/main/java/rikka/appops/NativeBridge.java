package rikka.appops;

/**
 * The app's side of its native library "appops", which must be loaded first.
 */
public final class NativeBridge {

    public static native void init();
}
