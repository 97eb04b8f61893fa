package rikka.appops;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The apply-template dialog's last row, which creates a template.
 */
public final class PlaceholderCreator implements BaseViewHolder2.ViewHolderFactory<Object> {
    public final ApplyTemplateDialog.TemplateAdapter adapter;

    public PlaceholderCreator(ApplyTemplateDialog.TemplateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent) {
        return adapter.new PlaceholderHolder(inflater.inflate(R.layout.apply_template_add_item, parent, false));
    }
}
