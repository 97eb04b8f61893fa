package rikka.appops;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import rikka.appops.backup.BackupRestoreFragment;
import rikka.appops.backup.BackupRestoreService;
import rikka.appops.backup.RestoreBackupCoroutineKt;

/**
 * Shown once a backup is opened: its users (each with its number of apps; a tap lists that user's
 * apps in AppOpsFragment) and, when it holds templates, a templates row (a tap lists them in
 * TemplateFragment). Opened to be restored, its button
 * restores what the shared BackupViewModel's restore options keep, through BackupRestoreService.
 */
public final class ProgressDialogFragment extends BaseDialogFragment {

    private DialogInterface.OnClickListener rowClick;

    @Override
    public void onBuildDialog(MaterialAlertDialogBuilder builder) {
        BackupViewModel model = new ViewModelProvider(requireActivity()).get(BackupViewModel.class);
        BackupFile backup = model.getBackup();
        List<CharSequence> rows = new ArrayList<>();
        for (OpEntry user : backup.users) {
            int count = 0;
            for (PackageOpsHolder holder : backup.packages) {
                if (holder.userId == user.id) {
                    count++;
                }
            }
            rows.add(getString(R.string.backup_user_packages, user.name, count));
        }
        if (!backup.templates.isEmpty()) {
            rows.add(getString(R.string.template));
        }
        builder.setTitle(backup.header);
        rowClick = (dialog, which) -> {
            if (which < backup.users.size()) {
                Bundle arguments = new Bundle();
                arguments.putInt("android.intent.extra.USER", backup.users.get(which).id);
                AppOpsFragment fragment = new AppOpsFragment();
                fragment.setArguments(arguments);
                fragment.show(getParentFragmentManager());
            } else {
                new TemplateFragment().show(getParentFragmentManager());
            }
        };
        builder.setItems(rows.toArray(new CharSequence[0]), rowClick);
        if (model.overwrite) {
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(R.string.backup_restore_backup, (dialog, which) -> restore(model));
        } else {
            builder.setPositiveButton(R.string.close, null);
        }
    }

    /**
     * A tapped row's list opens over this dialog, which stays open so that its button is still
     * there when the user comes back (the list's own listener would close it).
     */
    @Override
    public void onStart(AlertDialog dialog) {
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> rowClick.onClick(dialog, position));
    }

    private void restore(BackupViewModel model) {
        BackupRestoreFragment owner = (BackupRestoreFragment) getParentFragmentManager().findFragmentById(R.id.fragment_container);
        BackupRestoreService service = owner != null ? owner.service : null;
        if (service == null) {
            return;
        }
        BackupFile backup = model.getBackup();
        MutableState options = model.itemSource;
        service.startForeground(1, service.notificationBuilder.getValue()
                .setWhen(System.currentTimeMillis())
                .build());
        BuildersKt.launch(service, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> RestoreBackupCoroutineKt.restoreBackup(service, backup, options, continuation));
    }
}
