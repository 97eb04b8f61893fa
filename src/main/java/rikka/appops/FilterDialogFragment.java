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

    public FilterDialogFragment() {
        this(new ArrayList<>());
    }

    /** The apps already left out go into the arguments, so a recreated dialog still has them. */
    public FilterDialogFragment(ArrayList<UsageObserver> selected) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("selected", selected);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<UsageObserver> selected = requireArguments().getParcelableArrayList("selected");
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
                        // A dialog rebuilt after a rotation gets the list's ticks back from its
                        // saved state, while checked starts again from the selection.
                        if (checked[i] || ((AlertDialog) d).getListView().isItemChecked(i)) {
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
