package rikka.appops;

import android.view.View;

/**
 * Rows of the template editor. HEADER: the header above the ops the template leaves unset.
 */
public final class PackageSource {
    public static final BaseViewHolder2.ViewHolderFactory<Object> HEADER = (inflater, parent) -> {
        View view = inflater.inflate(R.layout.template_unset_header, parent, false);
        return new BaseViewHolder2<Object>(view);
    };
}
