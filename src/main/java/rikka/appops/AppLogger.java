package rikka.appops;

/**
 * Holder of the settings log (AppGlobals.settingsStore); nothing writes to it yet.
 */
public final class AppLogger {
}
