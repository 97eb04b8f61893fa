package rikka.appops;

import android.os.Build;

import java.util.List;

/**
 * A backup in memory: the users, their packages' op modes and the templates. CreateBackupCoroutine
 * writes it as MAGIC, version, header, creator SDK, users, packages, templates, the op-name and
 * mode-name tables and a checksum; OpenBackupCoroutine reads it back.
 */
public final class BackupFile {
    public static final byte[] MAGIC = {'A', 'O', 'B', 'K'};
    /**
     * The device the backup was made on.
     */
    public static final String HEADER = Build.MANUFACTURER + " " + Build.MODEL;

    public final int version;
    public final String header;
    public final int creatorSdk;
    public final List<PackageOpsHolder> packages;
    public final List<Template> templates;
    public final List<OpEntry> users;

    public BackupFile(int version, String header, int creatorSdk, List<PackageOpsHolder> packages,
                      List<Template> templates, List<OpEntry> users) {
        this.version = version;
        this.header = header;
        this.creatorSdk = creatorSdk;
        this.packages = packages;
        this.templates = templates;
        this.users = users;
    }

    /**
     * Index of name in table, appended first when it is not there yet.
     */
    public static int addIndex(List<String> table, String name) {
        int index = table.indexOf(name);
        if (index == -1) {
            table.add(name);
            index = table.size() - 1;
        }
        return index;
    }
}
