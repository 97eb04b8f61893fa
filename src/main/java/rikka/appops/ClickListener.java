package rikka.appops;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import rikka.appops.arch.app.ComponentActivity;
import rikka.appops.backup.BackupRestoreFragment;
import rikka.appops.template.TemplateEditorActivity;

/**
 * One listener for several targets; kind picks the branch and target must have that branch's
 * type. Kinds 2, 3 and 5 are the backup screen's rows: create a backup into a new document
 * (request 10001), restore one (10003, full version only) and open one to look through (10002).
 * Kinds 3 and 5 are the branches that ClickDispatcher and ClickHandler3 hold as their case 2;
 * those two listeners serve pages that are not built yet. Kind 6 is the apply-template dialog's
 * last row: it opens the template editor to create one.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                BackupRestoreFragment fragment = (BackupRestoreFragment) target;
                fragment.setControlsState(false, false);
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/*");
                intent.putExtra(Intent.EXTRA_TITLE, "AppOpsBackup_" + BackupRestoreFragment.dateFormat.format(new Date()) + ".appopsbackup");
                fragment.launchFilePicker(intent, 10001);
                return;
            }
            case 3: {
                BackupRestoreFragment fragment = (BackupRestoreFragment) target;
                if (AppGlobals.isEnabled()) {
                    fragment.setControlsState(false, false);
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/*");
                    fragment.launchFilePicker(intent, 10003);
                    return;
                }
                view.getContext().startActivity(ComponentActivity.createIntent(PurchaseFragment.class));
                return;
            }
            case 5: {
                BackupRestoreFragment fragment = (BackupRestoreFragment) target;
                fragment.setControlsState(false, false);
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/*");
                fragment.launchFilePicker(intent, 10002);
                return;
            }
            case 6: {
                view.getContext().startActivity(new Intent(view.getContext(), TemplateEditorActivity.class)
                        .putExtra(TemplateEditorFragment.EXTRA_REASON, 0));
                return;
            }
        }
    }
}
