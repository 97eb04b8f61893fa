package rikka.appops;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import rikka.appops.template.TemplateEditorActivity;

/**
 * A row of the templates page: title, number of ops and whether it is the default. A tap opens the
 * template in the editor; the button shows the copy / set as default / delete menu.
 */
public final class MenuViewHolder extends BaseViewHolder2<Template> {
    public static final BaseViewHolder2.ViewHolderFactory<Template> CREATOR =
            (inflater, parent) -> new MenuViewHolder(inflater.inflate(R.layout.template_list_item, parent, false));

    public final TextView titleView;
    public final TextView summaryView;
    public final PopupMenu dialog;

    public MenuViewHolder(View view) {
        super(view);
        titleView = view.findViewById(android.R.id.text1);
        summaryView = view.findViewById(android.R.id.text2);
        View button = view.findViewById(android.R.id.button1);
        dialog = new PopupMenu(view.getContext(), button);
        dialog.inflate(R.menu.template_list_item);
        dialog.setOnMenuItemClickListener(new MenuItemClickHandler(this));
        button.setOnClickListener(v -> dialog.show());
        view.setOnClickListener(v -> v.getContext().startActivity(
                TemplateEditorActivity.newIntent(getBindingAdapterPosition(), data)));
    }

    @Override
    public void bindData() {
        titleView.setText(data.getTitle());
        int count = data.getEntries().size();
        String summary = itemView.getResources().getQuantityString(R.plurals.template_item_summary, count, count);
        if (getBindingAdapterPosition() == TemplateStore.getDefaultTemplateIndex()) {
            summary = itemView.getContext().getString(R.string.template_default_summary, summary);
        }
        summaryView.setText(summary);
    }
}
