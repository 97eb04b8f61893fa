package rikka.appops;

import android.os.Build;
import android.os.Bundle;

/**
 * The template editor's row callbacks (the tag of its adapter): a tap on a row opens the mode
 * choice for that op; the row's reset button puts an op the user has set back to unset (sticky).
 */
public final class FragmentTag implements OpEntryProcessor.OpEntryCallback {
    public final TemplateEditorFragment fragment;

    public FragmentTag(TemplateEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEntryDenied(Template.GroupOpEntry entry) {
        ModeEditDialog dialog = Build.VERSION.SDK_INT >= 28
                && entry.getOp() == PermissionOps.getOpCode("RUN_IN_BACKGROUND")
                ? new RunInBackgroundModePreference() : new ModeEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("rikka.appops.extra.OP_ENTRY", entry);
        dialog.setArguments(args);
        dialog.show(fragment.getChildFragmentManager());
    }

    @Override
    public void onEntryAllowed(Template.GroupOpEntry entry) {
        fragment.changed = true;
        fragment.template.getEntries().removeIf(e -> e.getOp() == entry.getOp());
        entry.setMode(AppOpsUtils.getDefaultMode(entry.getOp()));
        entry.isSticky = true;
        int position = fragment.getAdapter().items.indexOf(entry);
        fragment.getAdapter().notifyItemChanged(position, ChangeTypes.MODE_CHANGED);
    }
}
