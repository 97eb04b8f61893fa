/*
 * Zero-argument Kotlin function that fetches the WindowManager system service from the shared
 * light context; ClipboardMonitor keeps the result in a Lazy and uses it to remove the overlay
 * view.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.view.WindowManager;

public final class WindowManagerFactory extends Lambda implements Function0 {
    public static final WindowManagerFactory INSTANCE = new WindowManagerFactory();

    public WindowManagerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        WindowManager systemService = ConfigurationContextHolder.INSTANCE.getLightContext().getSystemService(WindowManager.class);
        return (WindowManager) systemService;
    }
}
