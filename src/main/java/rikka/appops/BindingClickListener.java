package rikka.appops;

import android.view.View;

/**
 * Click on a binding's row; kind picks the branch. Kind 1: the backup screen's "include system
 * components" row flips its switch and keeps the choice that a new backup reads.
 */
public final class BindingClickListener implements View.OnClickListener {
    public final int kind;
    public final SystemButtonBinding binding;

    public BindingClickListener(int kind, SystemButtonBinding binding) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            binding.switchView.toggle();
            Prefs.getPreferences().edit().putBoolean("backup_include_system", binding.switchView.isChecked()).apply();
        }
    }
}
