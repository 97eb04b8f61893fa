/*
 * Shows a dialog listing the stored templates followed by one add row, backed by TemplateAdapter.
 * onCreate requires a unique tag in the arguments. onCreateView inflates the layout, and
 * onViewCreated attaches the adapter to the list with overscroll on. onResume reloads the
 * templates from TemplateStore each time the dialog resumes. Each template row shows its title and
 * a plural count of its entries, and a row whose count is zero is disabled.
 */
package rikka.appops;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class ApplyTemplateDialog extends BaseDialogFragment {

    public static final int STABILITY;

    public final TemplateAdapter adapter = new TemplateAdapter();
    public String uniqueTag;

    static {
        STABILITY = 0;
    }

    @Override
    public final void onBuildDialog(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        builder.setTitle(R.string.menu_apply_template);
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    @Override
    public final void onViewCreated(androidx.appcompat.app.AlertDialog alertDialog, View view) {
        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setAdapter(adapter);
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.apply_template_dialog, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the arguments bundle and the tag inside it are required. If either is absent, a
        // NullPointerException with the given message is thrown, so the dialog must be created
        // with the tag set.
        Bundle arguments = Objects.requireNonNull(getArguments(), "Arguments cannot be null.");
        uniqueTag = arguments.getString("rikka.appops.extra.UNIQUE_TAG");
        uniqueTag = Objects.requireNonNull(uniqueTag, "tag cannot be null.");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clearing first stops templates from piling up across resumes. The add row goes last,
        // which getItemId relies on.
        adapter.items.clear();
        adapter.items.addAll(TemplateStore.getTemplates());
        adapter.items.add(adapter.addItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Items are the templates in store order plus addItem as the final element. The constructor
     * fills the list once, and onResume refills it the same way.
     */
    public final class TemplateAdapter extends ItemAdapter {
        public final ApplyTemplateDialog dialog = ApplyTemplateDialog.this;
        /**
         * Marker for the add row. It is a plain Object rather than a Template, and creators are
         * registered for both Template.class and Object.class.
         */
        public final Object addItem;

        public TemplateAdapter() {
            super();
            addItem = new Object();
            TemplateCreator templateCreator = new TemplateCreator(this);
            PlaceholderCreator placeholderCreator = new PlaceholderCreator(this);
            CreatorMap creators = (CreatorMap) this.creators;
            creators.register(Template.class, templateCreator);
            creators.register(Object.class, placeholderCreator);
            setHasStableIds(true);
            items.clear();
            items.addAll(TemplateStore.getTemplates());
            items.add(addItem);
            notifyDataSetChanged();
        }

        @Override
        public final long getItemId(int position) {
            // The last position, where the add row sits, gets Integer.MAX_VALUE as its id, and
            // every other row uses its position. With three templates the ids are 0, 1, 2 and
            // 2147483647, so the add row's stable id stays apart from the template ids.
            return position == getItemCount() - 1 ? 2147483647L : position;
        }

        @Override
        public final ValueLookup createCreators() {
            return new CreatorMap();
        }

        public final class PlaceholderHolder extends BaseViewHolder2<Object> {
            public PlaceholderHolder(View view) {
                super(view);
                view.setOnClickListener(new ClickListener(6, this));
            }
        }

        public final class TemplateHolder extends BaseViewHolder2<Template> {
            public final TemplateAdapter adapter = TemplateAdapter.this;
            public final TextView summaryView;
            public final TextView titleView;

            public TemplateHolder(View view) {
                super(view);
                this.titleView = view.findViewById(android.R.id.text1);
                this.summaryView = view.findViewById(android.R.id.text2);
                view.findViewById(android.R.id.button1).setOnClickListener(new ClickDispatcher(7, this));
                view.findViewById(android.R.id.button2).setOnClickListener(new ClickHandler3(6, this));
            }

            @Override
            public final void bindData() {
                View view = this.itemView;
                Context context = view.getContext();
                Template template = (Template) data;
                // Example: a template with three entries, one of them RUN_ANY_IN_BACKGROUND,
                // counts as 2 on SDK 28 or newer and 3 below it. A template holding only that op
                // counts 0 there, which disables its row.
                int count = template.getEntries().size();
                if (Build.VERSION.SDK_INT >= 28) {
                    // RUN_ANY_IN_BACKGROUND is left out of the count
                    List<Template.GroupOpEntry> entries = template.getEntries();
                    int opCode = AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND");
                    if (PackageOps.containsOp(opCode, entries))
                        count -= 1;
                }
                view.setEnabled(count > 0);
                titleView.setText(template.getTitle());
                summaryView.setText(context.getResources().getQuantityString(R.plurals.template_item_summary, count, count));
            }
        }
    }
}
