/*
 * Handles preference clicks in one of two ways, chosen by kind. Kind 1 writes device debug info to
 * a text file in the external cache directory and shares it through a FileProvider URI. Any other
 * kind reads the stored clipboard monitor filter, parses it into UsageObserver entries and shows
 * them in a filter dialog. The target must be a HelpPreferenceFragment for kind 1 and a
 * ClipboardMonitorSettingsFragment otherwise, or the cast fails. Every path returns true, marking
 * the click as handled.
 */
package rikka.appops;

import android.content.Context;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ActionHandler implements Preference.OnPreferenceClickListener {

    public final int kind;

    public final Object target;

    public ActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        switch (kind) {
            case 1:
                HelpPreferenceFragment fragment = (HelpPreferenceFragment) target;
                Context context = fragment.requireContext();
                File file = null;
                String systemInfo = DeviceInfoUtils.buildDebugInfo(fragment.requireContext());
                File externalCacheDir = context.getExternalCacheDir();
                // With no external cache directory, file stays null and the storage toast below is
                // shown instead of sharing.
                if (externalCacheDir != null) {
                    File logFile = new File(externalCacheDir, "system_info.txt");
                    try {
                        FileWriter fileWriter1 = new FileWriter(logFile);
                        try (BufferedWriter bufferedWriter1 = new BufferedWriter(fileWriter1)) {
                            String string = systemInfo;
                            bufferedWriter1.write(string);
                            bufferedWriter1.close();
                        }
                        file = logFile;
                    } catch (IOException e) {
                        Toast.makeText(context, "Can't write file.", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                if (file == null) {
                    Toast.makeText(context, "Can't write file, storage is not available.", Toast.LENGTH_SHORT).show();
                } else {
                    // The authority passed here must match a FileProvider declared for the app, or
                    // getUriForFile cannot resolve the file.
                    android.net.Uri uriForFile = FileProvider.getUriForFile(context,
                            "rikka.appops.SupportFileProvider", file);
                    MathUtils.shareFile(context, "App Ops support",null, uriForFile);
                }
                return true;
            default: {
                ClipboardMonitorSettingsFragment fragment1 = (ClipboardMonitorSettingsFragment) target;
                ArrayList parts = new ArrayList();

                try {
                    String filterPref = Prefs.getPreferences().
                            getString("clipboard_monitor_filter", null);
                    // The preference holds comma-separated "uid:package" pairs, and a missing
                    // value is treated as an empty string.
                    for (String entry : (List<String>) StringUtils.split(filterPref != null ? filterPref : "", new char[]{','})) {
                        List split = StringUtils.split(entry, new char[]{':'});
                        // Pieces that do not split into exactly two parts are skipped.
                        if (split.size() == 2) {
                            String pkg = (String) split.get(1);
                            int uid = Integer.parseInt((String) split.get(0));
                            parts.add(new UsageObserver(uid, pkg));
                        }
                    }
                } catch (Exception ignored) { }

                FilterDialogFragment filterDialog = new FilterDialogFragment(parts);
                filterDialog.show(fragment1.getChildFragmentManager(), "ClipboardMonitorFilterDialogFragment");
                return true;
            }
        }
    }
}
