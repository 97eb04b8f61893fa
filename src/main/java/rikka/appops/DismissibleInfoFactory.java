/*
 * Builds the view holder for a dismissible info row. It inflates the row layout, finds an icon
 * child and a text child, wraps them in a binding, and gives the holder the preferences together
 * with a fixed key and a default of true. Each row made by this factory is therefore tied to that
 * one stored boolean.
 */
package rikka.appops;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DismissibleInfoFactory implements BaseViewHolder2.ViewHolderFactory {
    public final SharedPreferences preferences;
    public final String key;
    public final boolean defaultValue;

    public DismissibleInfoFactory(final SharedPreferences preferences) {
        this.preferences = preferences;
        this.key = "detail_show_multi_select_mode_tip";
        this.defaultValue = true;
    }

    @Override
    public final BaseViewHolder2 create(final LayoutInflater layoutInflater, final RecyclerView parent) {
        final View inflate = layoutInflater.inflate(R.layout.app_detail_dismissible_info, parent, false);
        // missingId follows the lookup in progress, so the exception names the first absent child:
        // button1 if the icon is missing, or text1 if only the text is missing.
        int missingId = android.R.id.button1;
        final ImageView findViewById;
        if ((findViewById = (ImageView) ViewUtils.findChildView(inflate,android.R.id.button1)) != null) {
            missingId = android.R.id.text1;
            final TextView textView;
            if ((textView = (TextView)ViewUtils.findChildView(inflate,android.R.id.text1)) != null) {
                return new PreferenceItemHolder(new DismissibleInfoBinding((LinearLayout)inflate,findViewById,textView), preferences, key, defaultValue);
            }
        }
        // Reached only when a required child is absent; the message ends with that ID's resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
