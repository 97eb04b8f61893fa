/*
 * Mode dialog for the pair of run-in-background ops inside a template editor. bindView fills the
 * dialog with one checkable row per value in modes and marks the row matching the entry's current
 * mode; each row's click listener carries its own mode value. applyMode turns the chosen mode into
 * two app-op modes and writes them to the RUN_IN_BACKGROUND and RUN_ANY_IN_BACKGROUND entries of
 * the parent fragment's template, adding any entry that is missing. It then refreshes the matching
 * rows of the editor's adapter.
 */
package rikka.appops;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RunInBackgroundModePreference extends ModeEditDialog {
    public EditDialogViews binding;
    /**
     * Sets the order of the rows in the dialog.
     */
    public static final int[] modes = {PermissionOps.BG_MODE_NONE, PermissionOps.BG_MODE_BASIC, PermissionOps.BG_MODE_STRICT};
    /**
     * Maps each mode to its label string resource.
     */
    public static final SparseIntArray modeLabels = new SparseIntArray();

    static {
        modeLabels.put(PermissionOps.BG_MODE_NONE, R.string.op_run_in_background_mode_none);
        modeLabels.put(PermissionOps.BG_MODE_BASIC, R.string.op_run_in_background_mode_basic);
        modeLabels.put(PermissionOps.BG_MODE_STRICT, R.string.op_run_in_background_mode_strict);
    }

    @Override // rikka.appops.ModeEditDialog
    public final void bindView(View view) {
        this.binding = EditDialogViews.bind(view);
        int op = getEntry().getOp();
        // For example, if the op's name is RUN_IN_BACKGROUND, the raw title reads
        // "RUN_IN_BACKGROUND & RUN_ANY_IN_BACKGROUND".
        String title = StringUtils2.concat(AppOpsUtils.opToName(op), " & RUN_ANY_IN_BACKGROUND");
        this.binding.rawName.setTextLocale(Locale.ENGLISH);
        this.binding.rawName.setText(title);
        this.binding.displayName.setText(OpIconMap.getOpName(op));
        ((LinearLayout) this.binding.optionRow.root).setVisibility(View.GONE);
        this.binding.extraView.setVisibility(View.GONE);
        for (int i : modes) {
            LayoutInflater inflater = getInflater();
            EditDialogViews editDialogViews = this.binding;
            CheckItemHolder holder = CheckItemHolder.inflate(inflater, editDialogViews.itemContainer);
            CheckedTextView checkedTextView = (CheckedTextView) holder.root;
            // An unknown mode falls back to the "none" label.
            checkedTextView.setText(modeLabels.get(i, R.string.op_run_in_background_mode_none));
            checkedTextView.setOnClickListener(new CheckedItemClickListener(holder, this, i));
            // Only the row equal to the entry's mode is checked and set in medium type; if no mode
            // matches, no row is checked.
            if (i == getEntry().getMode()) {
                checkedTextView.setChecked(true);
                checkedTextView.setTypeface(TypefaceHolder.sansSerifMedium);
            }
        }
    }

    @Override // rikka.appops.ModeEditDialog
    public final void applyMode(int i) {
        // With a null parent nothing happens, and the changed flag is not set either.
        TemplateEditorFragment templateEditorFragment = (TemplateEditorFragment) parent;
        if (templateEditorFragment != null) {
            templateEditorFragment.changed = true;
            // Index 0 holds RUN_IN_BACKGROUND and index 1 RUN_ANY_IN_BACKGROUND, following the
            // order in iArr2. NONE leaves both allowed, BASIC ignores only RUN_IN_BACKGROUND, and
            // STRICT ignores both. Any other value leaves both allowed.
            int[] iArr = {AppOpsUtils.MODE_ALLOWED, AppOpsUtils.MODE_ALLOWED};
            if (i == PermissionOps.BG_MODE_STRICT) {
                iArr[0] = AppOpsUtils.MODE_IGNORED;
                iArr[1] = AppOpsUtils.MODE_IGNORED;
            }
            if (i == PermissionOps.BG_MODE_BASIC) {
                iArr[0] = AppOpsUtils.MODE_IGNORED;
            }
            int[] iArr2 = {AppOpsUtils.getOpCode("RUN_IN_BACKGROUND"), AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND")};
            boolean[] zArr = new boolean[2];
            for (int i2 = 0; i2 < 2; i2++) {
                zArr[i2] = false;
            }
            Template template = templateEditorFragment.template;
            // Every template entry with a matching op is updated, duplicates included, and loses
            // its sticky flag; zArr records which of the two ops were found.
            Iterator it = template.getEntries().iterator();
            while (it.hasNext()) {
                Template.GroupOpEntry templateOpEntry2 = (Template.GroupOpEntry) it.next();
                for (int i3 = 0; i3 < 2; i3++) {
                    if (templateOpEntry2.getOp() == iArr2[i3]) {
                        templateOpEntry2.setMode(iArr[i3]);
                        templateOpEntry2.isSticky = false;
                        zArr[i3] = true;
                    }
                }
            }
            // Each of the two ops that has no entry yet is appended as a new non-sticky entry with
            // its mapped mode.
            for (int i4 = 0; i4 < 2; i4++) {
                if (!zArr[i4]) {
                    Template template2 = templateEditorFragment.template;
                    List list = template2.getEntries();
                    Template.GroupOpEntry templateOpEntry3 = new Template.GroupOpEntry(iArr2[i4], iArr[i4]);
                    templateOpEntry3.isSticky = false;
                    list.add(templateOpEntry3);
                }
            }
            // Adapter rows whose op is RUN_IN_BACKGROUND get the dialog's own mode value i, not
            // the mapped app-op mode, and are rebound with the MODE_CHANGED payload.
            int count = templateEditorFragment.getAdapter().getItemCount();
            for (int i5 = 0; i5 < count; i5++) {
                Object item = templateEditorFragment.getAdapter().getItem(i5);
                if (item instanceof Template.GroupOpEntry) {
                    Template.GroupOpEntry templateOpEntry = (Template.GroupOpEntry) item;
                    if (templateOpEntry.getOp() == iArr2[0]) {
                        templateOpEntry.setMode(i);
                        templateOpEntry.isSticky = false;
                        templateEditorFragment.getAdapter().notifyItemChanged(i5, ChangeTypes.MODE_CHANGED);
                    }
                }
            }
        }
    }
}
