package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryViewHolder2 extends BaseViewHolder {

    /**
     * Shared across all rows, so it is static.
     */
    public static final ViewHolderFactory sharedPlaceholder = new ViewHolderFactory(3);

    public final OpEntryBinding binding;

    public OpEntryViewHolder2(OpEntryBinding opEntryBinding) {
        super(opEntryBinding.root);
        binding = opEntryBinding;
        binding.title.setTextLocale(Locale.ENGLISH);
        binding.clickArea.setOnClickListener(new ClickRouter(5, this));
        binding.secondaryButton.setOnClickListener(new ClickHandler(7, this));
    }

    @Override
    public final ItemAdapter getItemModel() {
        return (OpEntryProcessor) adapter;
    }

    /**
     * A full bind sets the title, icon and enabled state, then finishes through updateState so the
     * mode text and styles always match.
     */
    @Override
    public final void bindView() {
        View itemView = this.itemView;
        Context context = itemView.getContext();
        OpEntryCompat opEntry = (Template.GroupOpEntry) item;
        int track = opEntry.getOp();

        // An op whose switch op differs from itself is controlled by that switch op. The row is
        // then disabled and points to the controlling op instead of showing its own actions.
        int op = AppOpsCompat.opToSwitch(track);
        boolean isEffective = op != track;


        OpEntryBinding binding = this.binding;

        TextView nameView = binding.title;
        SparseArray<String> opNames = AppOpsUtils.opNames;
        nameView.setText(AppOpsUtils.opToName(opEntry.getOp()));

        int iconResId = OpIconMap.getIconRes(opEntry);
        Object lock = IconProvider.sLock;
        Drawable iconDrawable = IconProvider.DrawableLoader.getDrawable(context, iconResId);
        binding.icon.setImageDrawable(iconDrawable);

        TextView effectiveView = binding.otherSummary;
        TextView actionsView = binding.summary;

        if (isEffective) {

            itemView.setEnabled(false);
            String summaryFormat = context.getString(R.string.op_summary_controlled_by_other,
                                    AppOpsUtils.opToName(op));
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

    /**
     * Refreshes only the mode text and styling. A payload bind uses it to leave the title, icon
     * and enabled state untouched.
     */
    public final void updateState() {


        Context context = itemView.getContext();

        OpEntryCompat opEntry = (Template.GroupOpEntry)  item;
        int op = opEntry.getOp();
        boolean isUm = opEntry.isSticky;
        // Sticky entries are styled like controlled ones even when the op is its own switch.
        boolean isEffective = isUm || AppOpsCompat.opToSwitch(op) != op;
        String modeName = OpIconMap.getBackgroundModeText(context, opEntry, null);

        OpEntryBinding binding = this.binding;

        // A non-breaking space is appended only in the unchanged style, the same way the
        // controlled-by summary is built.
        String actionsText = isEffective ? modeName + "\u00a0" : modeName;
        TextView actionsView = binding.summary;
        actionsView.setText(actionsText);

        TextView nameView = binding.title;
        // This is the same view as actionsView, so the summary gets the style below.
        TextView actionsOverlay = binding.summary;
        View numberView = binding.secondaryDivider;
        View parentView = binding.secondaryButton;


        // Unchanged rows hide the secondary button and its divider; changed rows show both.
        if (isEffective) {
            nameView.setTextAppearance(R.style.TextAppearance_TemplateItem_Unchanged);
            actionsOverlay.setTextAppearance(R.style.TextAppearance_TemplateItem_Unchanged);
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
