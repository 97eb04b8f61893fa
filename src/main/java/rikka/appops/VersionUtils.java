package rikka.appops;

import android.os.Build;

import java.util.Locale;

public final class VersionUtils {
    public static final int NONE;

    static {
        NONE = 0;
        // Reading VersionInit.ZERO loads VersionInit and runs its initializer on API 30+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int zero = VersionInit.ZERO;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int zero = VersionInit.ZERO;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int zero = VersionInit.ZERO;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int zero = VersionInit.ZERO;
        }
    }

    /**
     * {@code true} if the device runs API 33 or newer, or an API 32
     * development build whose codename is at least Tiramisu.
     */
    public static boolean isAtLeastT() {
        // Examples on API 32: codename "Tiramisu" compares equal, true; "UpsideDownCake" sorts
        // after it, true; "REL" is excluded; "Sv2" sorts before it, false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2
                && !"REL".equals(Build.VERSION.CODENAME)
                && "Tiramisu".toUpperCase(Locale.ROOT)
                .compareTo(Build.VERSION.CODENAME.toUpperCase(Locale.ROOT)) <= 0);
    }

    public static final class VersionInit {
        public static final int ZERO;

        static {
            ZERO = 0;
            ReflectionInit.init();
            ExtensionInit.init();
            InsetsApi.getExtensionVersion();
            WindowApiCompat.getSdkExtensionVersion();
        }
    }
}
