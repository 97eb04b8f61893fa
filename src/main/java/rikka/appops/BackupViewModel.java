package rikka.appops;

import androidx.lifecycle.ViewModel;

/**
 * The opened backup, shared by the backup screen and its preview dialogs. overwrite is set when
 * the file was opened to be restored; itemSource holds what the restore takes from it.
 */
public final class BackupViewModel extends ViewModel {
    public BackupFile backup;
    public boolean overwrite;
    public final MutableState itemSource = new MutableState();

    public BackupFile getBackup() {
        return backup;
    }
}
