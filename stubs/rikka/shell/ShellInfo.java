// Stand-in for the maker's shell library (rikka.shell.ShellInfo), which no registry serves: it
// describes the root shell ("su") the app would run, here by finding an su binary on this host's
// PATH; there is no root on this machine, so it usually reports none.
package rikka.shell;

import java.io.File;

public final class ShellInfo {

    public static String describe(boolean verbose) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File su = new File(dir, "su");
                if (su.canExecute()) {
                    return verbose ? "su at " + su.getAbsolutePath() : su.getAbsolutePath();
                }
            }
        }
        return "no su";
    }
}
