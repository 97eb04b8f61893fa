package rikka.appops;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * Whether this device is rooted: an executable su on the PATH, looked for once.
 */
public final class RootStateHolder {

    public static final SynchronizedLazy<Boolean> rooted = new SynchronizedLazy<>((Function0<Boolean>) () -> {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "su").canExecute()) {
                    return true;
                }
            }
        }
        return false;
    });
}
