/*
 * Binds one app op entry to a row of the app-detail list and handles its clicks. bindData fills in
 * the label, icon, usage time, a summary about switch ops, the text styles and the mode status
 * from the entry and its OpsPresenter. bindPayloads only refreshes the selected state. While a
 * selection is active, a click toggles selection for ops that are their own switch. Otherwise the
 * click reports the item to the presenter's listener, and an allowed op gets the default mode in
 * its place unless the service's working mode is 3.
 */
package rikka.appops;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;
import java.util.Locale;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryItemBinder extends BaseViewHolder2<OpEntryCompat> implements View.OnClickListener {

    /**
     * Factory the adapter uses to create rows: it inflates the row views and wraps them in a new
     * binder.
     */
    public static final BaseViewHolder2.ViewHolderFactory FORMAT_SPEC =
            (inflater, parent) -> new OpEntryItemBinder(OpEntryViewHolder.inflate(inflater, parent));
    public final OpEntryViewHolder holder;

    public OpEntryItemBinder(OpEntryViewHolder holder) {
        super(holder.root);

        View root = holder.root;
        this.holder = holder;

        // There are three input paths: a row click goes to onClick, while a tap on the icon's
        // parent and a long press toggle selection directly.
        root.setOnClickListener(this);

        ((View) holder.icon.getParent()).setOnClickListener(view -> toggleSelection());

        // Returning true consumes the long press, so no click follows it.
        root.setOnLongClickListener(view -> {
            toggleSelection();
            return true;
        });
    }

    @Override
    public final void onClick(View view) {

        // In selection mode a click never opens the op; it only toggles selection, and only for
        // ops that are their own switch.
        if (((OpsPresenter) binding).selectionTracker.hasSelection() != false) {
            if (this.isOpControlled()) {
                ((OpsPresenter) binding).selectionTracker.toggleSelection(data, this);
            }
            return;
        }
        if (data.isAllowed()) {
            AppOpsService service = ViewUtils.appOpsService;
            // With no service, or a working mode other than 3, an allowed op is reported as a new
            // entry carrying AppOpsUtils.defaultMode; every other case passes the real entry on.
            if (service == null || service.getWorkingMode() != 3) {
                ((OpsPresenter) binding).listener.onItemClick(((OpsPresenter) binding).entry,
                        new OpEntryCompat(data.getOp(), AppOpsUtils.defaultMode));
                return;
            }
        }
        ((OpsPresenter) binding).listener.onItemClick(((OpsPresenter) binding).entry, data);


    }

    @Override
    public final ItemAdapter getBinding() {
        return (OpsPresenter) this.binding;
    }

    @Override
    public final void bindData() {
        Context context = this.itemView.getContext();
        int originalOp = data.getOp();
        // An op whose switch is a different op is governed by that op; for example, if
        // opToSwitch(5) returned 3, op 5 would show as controlled by op 3 and be disabled during
        // selection.
        int opWithControl = AppOpsUtils.opToSwitch(originalOp);
        boolean isOpControlled = opWithControl != originalOp;

        // Rows governed by another op cannot be selected, so they are disabled only while a
        // selection is in progress.
        if (((OpsPresenter) binding).selectionTracker.hasSelection() == true) {

            if (isOpControlled) {
                this.itemView.setEnabled(false);
            } else {
                this.itemView.setEnabled(true);
            }
        } else {
            this.itemView.setEnabled(true);
        }
        this.itemView.setSelected(((OpsPresenter) binding).selectionTracker.isSelected(data));

        holder.label.setText(OpIconMap.getOpName(originalOp));
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(context, OpIconMap.getIconRes(data)));

        long accessTime = data.time;
        long duration = data.duration;

        // Usage text appears only when the access time or the duration is positive; when both are
        // zero or negative the line is hidden.
        if (accessTime > 0 || duration > 0) {
            String accessText = OpIconMap.getUsageTimeText(context, accessTime, duration);
            holder.detail.setText(accessText);
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        if (isOpControlled) {
            int resolvedOp = opWithControl;
            String resolvedOpName = OpIconMap.getOpName(resolvedOp);
            String summary = String.format(Locale.ENGLISH, "%s\u00A0", context.getString(R.string.op_summary_controlled_by_other, resolvedOpName));
            holder.summary.setText(summary);
            holder.summary.setVisibility(View.VISIBLE);
        } else if (controlsOthers(originalOp)) {
            String summary = String.format(Locale.ENGLISH, "%s\u00A0", context.getString(R.string.op_summary_control_others));
            // Only this summary is parsed as HTML; the controlled-by summary is set as plain text.
            holder.summary.setText(Host.parseAsHtml(summary));
            holder.summary.setVisibility(View.VISIBLE);
        } else {
            holder.summary.setVisibility(View.GONE);
        }

        // Sticky or controlled ops use the unchanged text styles, and all other ops use the
        // changed styles.
        if (data.isSticky || isOpControlled) {
            holder.label.setTextAppearance(R.style.TextAppearance_Item_Unchanged_Title);
            holder.status.setTextAppearance(R.style.TextAppearance_Item_Unchanged);
        } else {
            holder.label.setTextAppearance(R.style.TextAppearance_Item_Changed);
            holder.status.setTextAppearance(R.style.TextAppearance_Item_Changed);
        }

        String status;
        // Status is blank when ViewUtils.hasFlag links the op's permission to TOAST_WINDOW, the
        // device runs Android R or later, the package fails the systemui check and the app targets
        // R or later; any other case gets the background mode text.
        if (ViewUtils.hasFlag(AppOpsUtils.opToPermission(originalOp), "TOAST_WINDOW")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !ViewUtils.hasFlag("com.android.systemui", ((OpsPresenter) binding).entry.packageName)
                && ((OpsPresenter) binding).entry.targetSdkVersion >= Build.VERSION_CODES.R) {
            status = "";
        } else {
            status = OpIconMap.getBackgroundModeText(context, data, ((OpsPresenter) binding).entry);
        }
        holder.status.setText(status);
        this.itemView.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the status's space in the layout for ops governed by
        // another op.
        if (AppOpsUtils.opToSwitch(data.getOp()) == data.getOp()) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when the op is its own switch, meaning no other op governs it; only such ops can be
     * selected.
     */
    public final boolean isOpControlled() {

        if (AppOpsUtils.opToSwitch(data.getOp()) == data.getOp()) {
            return true;
        }
        return false;
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        for (Object payload : payloads) {
            // SELECTION_CLEARED is checked first and deselects outright; a SELECTION payload reads
            // the tracker's current state for this entry.
            if (ViewUtils.hasFlag(payload, ChangeTypes.SELECTION_CLEARED)) {
                this.itemView.setSelected(false);
            } else if (ViewUtils.hasFlag(payload, ChangeTypes.SELECTION)) {

                this.itemView.setSelected(((OpsPresenter) binding).selectionTracker.isSelected(data));
            }
        }
    }

    /** A tap on the icon or a long press selects or deselects the op; ops that another op controls stay out. */
    private void toggleSelection() {
        if (isOpControlled()) {
            ((OpsPresenter) binding).selectionTracker.toggleSelection(data, this);
        }
    }

    /** Whether other ops have this op as their switch. */
    private static boolean controlsOthers(int op) {
        // For example, if opToSwitch(7) returned 2, controlsOthers(2) would be true; an op never
        // counts itself.
        for (int other = 0; other < AppOpsUtils.opNames.length; other++) {
            if (other != op && AppOpsUtils.opToSwitch(other) == op) {
                return true;
            }
        }
        return false;
    }
}
