package rikka.appops;

/**
 * A backup that cannot be written or read. code: 1 not a backup, 2 newer version, 3 broken
 * (checksum), 4 output cannot be opened, 5 input cannot be opened.
 */
public final class BackupException extends Exception {
    public final int code;

    public BackupException(int code) {
        super("backup error " + code);
        this.code = code;
    }
}
