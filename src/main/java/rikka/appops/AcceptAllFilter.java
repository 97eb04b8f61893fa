/*
 * Filename filter whose accept method returns true for every directory and name given.
 */
package rikka.appops;

import java.io.File;
import java.io.FilenameFilter;

public final class AcceptAllFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return true;
    }
}
