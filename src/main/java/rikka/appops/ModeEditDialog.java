/*
 * Lets the template editor pick one op's mode. onCreate reads the op entry from the arguments and
 * keeps the parent fragment. bindView fills the header and adds one checkable row per mode in
 * MODES, and a tap on a different mode calls applyMode before dismissing. applyMode writes the
 * mode into the editor's template and into every adapter row showing the same op.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * The template editor's mode choice for one op (argument rikka.appops.extra.OP_ENTRY), shown by
 * the editor over its row: the op's modes as rows; picking one sets that mode in the editor's
 * template and row.
 */
public class ModeEditDialog extends BaseDialogFragment {
    /**
     * Rows appear in this order; the entry's current mode gets the check and the medium typeface.
     */
    public static final int[] MODES = {AppOpsUtils.MODE_ALLOWED, AppOpsUtils.MODE_IGNORED,
            android.app.AppOpsManager.MODE_ERRORED, AppOpsUtils.MODE_DEFAULT, AppOpsUtils.MODE_FOREGROUND};

    /** The editor that showed this dialog. */
    public Fragment parent;
    private Template.GroupOpEntry entry;

    public final Template.GroupOpEntry getEntry() {
        return entry;
    }

    public final Template.GroupOpEntry getCurrentEntry() {
        return entry;
    }

    public final LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the entry under this key; otherwise entry is null and bindView
        // fails on getOp.
        entry = requireArguments().getParcelable("rikka.appops.extra.OP_ENTRY");
        parent = getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mode_dialog, null);
    }

    @Override
    public void onViewCreated(AlertDialog dialog, View view) {
        bindView(view);
    }

    public void bindView(View view) {
        EditDialogViews binding = EditDialogViews.bind(view);
        int op = entry.getOp();
        binding.displayName.setText(OpIconMap.getOpName(op));
        binding.rawName.setText(AppOpsUtils.opToName(op));
        // The shared layout's option row and extra view have no use in a mode choice, so both are
        // hidden.
        binding.optionRow.root.setVisibility(View.GONE);
        binding.extraView.setVisibility(View.GONE);
        for (int mode : MODES) {
            CheckedTextView row = (CheckedTextView) CheckItemHolder.inflate(getInflater(), binding.itemContainer).root;
            row.setText(OpIconMap.getModeLabel(mode, view.getContext()));
            row.setOnClickListener(v -> {
                // Tapping the mode already set only closes the dialog, so the editor's changed
                // flag stays as it was.
                if (mode != entry.getMode()) {
                    applyMode(mode);
                }
                dismiss();
            });
            if (mode == entry.getMode()) {
                row.setChecked(true);
                row.setTypeface(TypefaceHolder.sansSerifMedium);
            }
        }
    }

    /**
     * Sets the op to mode in the editor's template (adding the op when the template lacks it) and
     * in its rows, which then count as set by the user.
     */
    public void applyMode(int mode) {
        TemplateEditorFragment editor = (TemplateEditorFragment) parent;
        // With no parent fragment there is no editor to update, and the tap only dismisses.
        if (editor == null) {
            return;
        }
        editor.changed = true;
        int op = entry.getOp();
        boolean found = false;
        // The loop doesn't stop at the first match, so every entry for this op gets the mode.
        for (Template.GroupOpEntry templateEntry : editor.template.getEntries()) {
            if (templateEntry.getOp() == op) {
                templateEntry.setMode(mode);
                templateEntry.isSticky = false;
                found = true;
            }
        }
        // Without this, a mode picked for an op not yet in the template would show in the row but
        // not be kept in the template.
        if (!found) {
            editor.template.getEntries().add(new Template.GroupOpEntry(op, mode));
        }
        OpEntryProcessor adapter = editor.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Template.GroupOpEntry && ((Template.GroupOpEntry) item).getOp() == op) {
                ((Template.GroupOpEntry) item).setMode(mode);
                ((Template.GroupOpEntry) item).isSticky = false;
                // Passes MODE_CHANGED as the payload, so the row's bind can tell a mode change
                // from a full rebind.
                adapter.notifyItemChanged(i, ChangeTypes.MODE_CHANGED);
            }
        }
    }
}
