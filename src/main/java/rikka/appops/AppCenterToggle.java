/*
 * Applies a requested App Center state. It stores the flag and compares it with
 * MainThreadHost.isActive() to find an off-to-on or on-to-off change. Only on such a change does
 * it swap the default uncaught exception handler and start or close the NetworkMonitor. Every
 * registered component whose readiness differs from the request is then set to match, and the
 * outcome is logged before the callback receives null. The constructor fixes the requested state
 * at false.
 */
package rikka.appops;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Applies the App Center enabled state.
 */
public final class AppCenterToggle implements Runnable {
    public final boolean enabled;
    public final MainThreadHost manager;
    public final EventSink callback;
    public AppCenterToggle(MainThreadHost manager, EventSink callback) {
        this.manager = manager;
        this.enabled = false;
        this.callback = callback;
    }
    @Override
    public final void run() {
        ToggleStore settingsStore = manager.settings;
        settingsStore.setEnabled(this.enabled);
        boolean state = MainThreadHost.isActive();
        boolean disabled = state && !this.enabled;
        boolean enabled = !state && this.enabled;
        if (enabled) {
            CrashHandler handler = manager.crashHandler;
            // The previous default handler is stored in the crash handler first, because the
            // on-to-off branch restores exactly that stored value.
            handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            NetworkMonitor.getInstance(manager.context).start();
        } else if (disabled) {
            Thread.setDefaultUncaughtExceptionHandler(manager.crashHandler.defaultHandler);
            NetworkMonitor.getInstance(manager.context).close();
        }
        // When enabling, the "enabled" preference is written before the component loop; when
        // disabling, it is written only after that loop.
        if (this.enabled) {
            PreferenceWriter.writeBoolean("enabled", true);
        }
        if (!manager.pendingActions.isEmpty() && enabled) {
            manager.applyPending();
        }
        final Iterator<AppComponent> components = ((HashSet<AppComponent>) manager.components).iterator();
        while (components.hasNext()) {
            AppComponent component = components.next();
            if (component.isReady() != this.enabled) {
                component.setFlag(this.enabled);
            }
        }
        if (!this.enabled) {
            PreferenceWriter.writeBoolean("enabled", false);
        }
        if (disabled) {
            ArrayUtils.log("AppCenter", "App Center has been disabled.");
        } else if (enabled) {
            ArrayUtils.log("AppCenter", "App Center has been enabled.");
        } else {
            ArrayUtils.log("AppCenter", "App Center has already been " + (this.enabled ? "enabled" : "disabled") + ".");
        }
        this.callback.emit(null);
    }
}
