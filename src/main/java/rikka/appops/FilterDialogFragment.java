package rikka.appops;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the apps a monitor leaves out: the installed apps of the current user, the ones already
 * left out checked. OK hands the checked ones to the parent fragment (PackageFilter.Listener).
 */
public final class FilterDialogFragment extends DialogFragment {

    private final ArrayList<UsageObserver> selected;

    public FilterDialogFragment() {
        this(new ArrayList<>());
    }

    public FilterDialogFragment(ArrayList<UsageObserver> selected) {
        this.selected = selected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = requireContext().getPackageManager();
        int userId = Process.myUserHandle().hashCode();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        CharSequence[] labels = new CharSequence[apps.size()];
        boolean[] checked = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            labels[i] = apps.get(i).loadLabel(pm);
            for (UsageObserver observer : selected) {
                if (observer.userId == userId && observer.packageName.equals(apps.get(i).packageName)) {
                    checked[i] = true;
                }
            }
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    ArrayList<UsageObserver> list = new ArrayList<>();
                    for (int i = 0; i < apps.size(); i++) {
                        // The list's own ticks: a dialog rebuilt after a rotation gets them back
                        // from its saved state, while checked starts from the (empty) selection.
                        if (((AlertDialog) d).getListView().isItemChecked(i)) {
                            list.add(new UsageObserver(userId, apps.get(i).packageName));
                        }
                    }
                    ((PackageFilter.Listener) getParentFragment()).onFilterChanged(list);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return dialog;
    }
}
