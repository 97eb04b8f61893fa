/*
 * Creates the template rows of the apply-template dialog's list. Each holder is an inner class of
 * the given adapter, so it is tied to that adapter instance.
 */
package rikka.appops;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The apply-template dialog's template row.
 */
public final class TemplateCreator implements BaseViewHolder2.ViewHolderFactory<Template> {
    public final ApplyTemplateDialog.TemplateAdapter adapter;

    public TemplateCreator(ApplyTemplateDialog.TemplateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent) {
        // Inflated with the parent for layout params only; RecyclerView attaches the row.
        return adapter.new TemplateHolder(inflater.inflate(R.layout.apply_template_item, parent, false));
    }
}
