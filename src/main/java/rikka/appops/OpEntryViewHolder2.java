/*
 * RecyclerView row for one app op in a template's op list. bindData sets the name and icon; when
 * the op's switch op differs from the op, it disables the row and shows which op controls it. It
 * then calls updateState, which handles the mode text and the changed or unchanged styling.
 * Payload rebinds rerun only updateState, so the name, icon and enabled state stay as last bound.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import androidx.appcompat.content.res.AppCompatResources;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryViewHolder2 extends BaseViewHolder2<Template.GroupOpEntry> {

    public static final BaseViewHolder2.ViewHolderFactory<Template.GroupOpEntry> sharedPlaceholder =
            new rikka.appops.ViewHolderFactory(3);

    public final OpEntryBinding views;

    public OpEntryViewHolder2(OpEntryBinding opEntryBinding) {
        super(opEntryBinding.root);
        views = opEntryBinding;
        // Op names get an English text locale regardless of the device language.
        views.title.setTextLocale(Locale.ENGLISH);
        // A tap opens the op's mode choice; the secondary button puts a set op back to unset.
        views.clickArea.setOnClickListener(v -> getItemModel().onEntryDenied(data));
        views.secondaryButton.setOnClickListener(v -> getItemModel().onEntryAllowed(data));
    }

    /** The editor's row callbacks: the tag of the list's adapter. */
    public final OpEntryProcessor.OpEntryCallback getItemModel() {
        // Unless the binding's tag holds an OpEntryCallback when a row is clicked, the cast throws
        // ClassCastException, or the call on a null tag throws NullPointerException.
        return (OpEntryProcessor.OpEntryCallback) getBinding().getTag();
    }

    @Override
    public final void bindData() {
        View itemView = this.itemView;
        Context context = itemView.getContext();
        OpEntryCompat opEntry = data;
        int track = opEntry.getOp();

        int op = AppOpsUtils.opToSwitch(track);
        // opToSwitch maps an op to the op that controls it; when the two differ, this row is
        // governed by another op and is shown read-only.
        boolean isEffective = op != track;


        OpEntryBinding binding = this.views;

        TextView nameView = binding.title;
        nameView.setText(AppOpsUtils.opToName(opEntry.getOp()));

        int iconResId = OpIconMap.getIconRes(opEntry);
        Drawable iconDrawable = AppCompatResources.getDrawable(context, iconResId);
        binding.icon.setImageDrawable(iconDrawable);

        TextView effectiveView = binding.otherSummary;
        TextView actionsView = binding.summary;

        if (isEffective) {

            itemView.setEnabled(false);
            String summaryFormat = context.getString(R.string.op_summary_controlled_by_other,
                                    AppOpsUtils.opToName(op));
            // A non-breaking space is appended, the same suffix that updateState adds to the mode
            // text for such rows.
            effectiveView.setText(String.format(Locale.ENGLISH, "%s\u00a0", summaryFormat));
            effectiveView.setVisibility(View.VISIBLE);
            actionsView.setVisibility(View.GONE);

        } else {

            itemView.setEnabled(true);
            effectiveView.setVisibility(View.GONE);
            actionsView.setVisibility(View.VISIBLE);

        }

        updateState();
    }

    public final void updateState() {


        Context context = itemView.getContext();

        Template.GroupOpEntry opEntry = data;
        int op = opEntry.getOp();
        boolean isUm = opEntry.isSticky;
        // Sticky entries are styled as unchanged as well, so a sticky op that is its own switch op
        // still gets the unchanged style and a hidden secondary button.
        boolean isEffective = isUm || AppOpsUtils.opToSwitch(op) != op;
        String modeName = OpIconMap.getBackgroundModeText(context, opEntry, null);

        OpEntryBinding binding = this.views;

        String actionsText = isEffective ? modeName + "\u00a0" : modeName;
        TextView actionsView = binding.summary;
        actionsView.setText(actionsText);

        TextView nameView = binding.title;
        TextView actionsOverlay = binding.summary;
        View numberView = binding.secondaryDivider;
        View parentView = binding.secondaryButton;


        if (isEffective) {
            nameView.setTextAppearance(R.style.TextAppearance_TemplateItem_Unchanged);
            actionsOverlay.setTextAppearance(R.style.TextAppearance_TemplateItem_Unchanged);
            // The divider is hidden together with the secondary button so that no divider is left
            // without its button.
            numberView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
        } else {
            nameView.setTextAppearance(R.style.TextAppearance_TemplateItem_Changed);
            actionsOverlay.setTextAppearance(R.style.TextAppearance_TemplateItem_Changed);
            numberView.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void bindPayloads(List payloads) {
        updateState();
    }
}
