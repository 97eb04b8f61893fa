/*
 * List row with an editable text field. Every edit is written back into the items list returned by
 * getBinding(), at this row's adapter position, so the stored string follows what is typed.
 * bindData copies the row's string into the field, and PLACEHOLDER inflates template_title to
 * build the row.
 */
package rikka.appops;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class SearchTextWatcher extends BaseViewHolder2<String> implements TextWatcher {
    public static final BaseViewHolder2.ViewHolderFactory<String> PLACEHOLDER = (inflater, parent) ->
            new SearchTextWatcher(new SearchBinding(inflater.inflate(R.layout.template_title, parent, false)));
    public final SearchBinding binding2;

    public SearchTextWatcher(SearchBinding binding) {
        super(binding.root);
        binding2 = binding;
        TextView editText = binding.editText;
        editText.addTextChangedListener(this);

        editText.setOnEditorActionListener(new SearchEditorActionListener());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        int position = getBindingAdapterPosition();
        getBinding().items.set(position, s.toString());
    }

    @Override
    public final void bindData() {
        // Setting the text fires afterTextChanged, which writes the same string back into the
        // items at this position.
        binding2.editText.setText(data);
    }
}
