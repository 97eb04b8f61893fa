package rikka.appops;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter used to list all the .dmp files in a directory.
 */
public final class DumpFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, so ".DMP" is rejected. The directory is ignored.
        return name.endsWith(".dmp");
    }
}
