/*
 * Dialog click handler that opens the system app-details settings screen for the
 * com.android.documentsui package. It starts the screen from the owning fragment's host activity
 * through ArrayUtils.startActivitySafely, passing the no_files_app_open_failed message for the
 * case where it cannot be opened.
 */
package rikka.appops;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;

import rikka.appops.backup.BackupRestoreFragment;

public final class DocsUiSettingsListener implements DialogInterface.OnClickListener {

    public final BackupRestoreFragment owner;
    public final Context context;

    public DocsUiSettingsListener(BackupRestoreFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        BackupRestoreFragment fragment = this.owner;
        Context context = this.context;
        SimpleDateFormat simpleDateFormat = BackupRestoreFragment.dateFormat;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:com.android.documentsui"));
        // The failure message is resolved from the stored context at click time.
        ArrayUtils.startActivitySafely(fragment.getHostActivity(), intent, context.getString(R.string.no_files_app_open_failed));
    }
}
