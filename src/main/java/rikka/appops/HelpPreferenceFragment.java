/*
 * Builds the help screen by first letting the parent fragment set up its preferences, then
 * adjusting the fixed entries and appending one preference per help entry. It takes help entries
 * from the loader's store first, then from the static cache in DialogHelper, and loads them only
 * when both are empty. Each loaded entry becomes its own preference. A click on one goes to
 * HelpLinkListener with that entry. The RecyclerView it creates gets extra vertical padding and
 * horizontal margins.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.text.HtmlCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import rikka.widget.borderview.BorderRecyclerView;

public class HelpPreferenceFragment extends HelpPreferenceFragment2 {
    /**
     * Constant 0, assigned in the static block below.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {

        // The parent call must come first, since the findPreference lookups below need the
        // preferences it sets up.
        super.onCreatePreferences(bundle, s);

        Preference telegram = findPreference("telegram");
        telegram.setVisible(false);

        Preference mail = findPreference("mail");
        // Clicks on the mail entry go to ActionHandler with code 1 and this fragment.
        mail.setOnPreferenceClickListener(new ActionHandler(1, this));

        List list = null;
        Preference issue = findPreference("issue");
        // Replaces the data of the issue entry's existing intent, so the entry opens the new-issue
        // page instead of its declared target.
        issue.getIntent().setData(Uri.parse("https://tracker.example/issues/new"));
        Context context = requireContext();

        // Source order: a non-empty store list wins, then the cached list, and only then a fresh
        // load. The fresh load is kept in cachedEntries, so later screens skip loading.
        List helpEntries = DialogHelper.loader.getStore(context).getEntries();
        if (helpEntries != null && !helpEntries.isEmpty()) {
            List list1 = DialogHelper.loader.getStore(context).getEntries();
            list = list1;
        } else if (DialogHelper.cachedEntries != null) {
            List list1 = DialogHelper.cachedEntries;
            list = list1;
        } else {
            List list1 = DialogHelper.loader.load(context);
            DialogHelper.cachedEntries = list1;
            list = list1;
        }

        // A null or empty result gives an error dialog instead of help rows. No dialog is shown
        // while the activity is finishing.
        if (list == null || list.isEmpty()) {
            if (!requireActivity().isFinishing()) {
                new MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.unable_to_load_help_title)
                        .setMessage(R.string.unable_to_load_help_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {

                HelpEntry helpEntryX = (HelpEntry) iterator.next();

                HelpEntry helpEntry = (HelpEntry) helpEntryX;
                // Entries marked hideFromList are skipped, but they stay in the list for lookups
                // elsewhere.
                if (!helpEntry.hideFromList) {

                    Spanned spanned1 = null;

                    Spanned spanned2 = null;

                    TextValue textValue = helpEntry.title;
                    // A null title leaves spanned1 null, so the row is created without a title.
                    // The summary below is handled the same way.
                    if (textValue == null) {
                    } else {
                        // Title and summary are HTML strings, parsed in legacy mode so block tags
                        // keep their spacing.
                        spanned1 = HtmlCompat.fromHtml(textValue.get(), HtmlCompat.FROM_HTML_MODE_LEGACY);
                    }

                    TextValue textValue1 = helpEntry.summary;
                    if (textValue1 == null) {
                    } else {
                        spanned2 = HtmlCompat.fromHtml(textValue1.get(), HtmlCompat.FROM_HTML_MODE_LEGACY);
                    }


                  Drawable drawable1 = requireContext().getDrawable(R.drawable.helplib_document_24dp);

                    Preference hpelfrag = new Preference(requireContext(), null,
                            androidx.preference.R.attr.preferenceStyle,
                            R.style.Preference_Help);
                    hpelfrag.setTitle(spanned1);
                    hpelfrag.setSummary(spanned2);
                    hpelfrag.setIcon(drawable1);
                    // With no intent set, a click is handled only by the listener below.
                    hpelfrag.setIntent(null);
                    hpelfrag.setOnPreferenceClickListener(new HelpLinkListener(this, helpEntry));

                    // The "help" group is looked up for each entry. Rows are appended in list
                    // order after whatever the group already holds.
                    PreferenceGroup rubbishbag = (PreferenceGroup) findPreference("help");
                    rubbishbag.addPreference(hpelfrag);

                }
            }
        }

    }

    @Override
    public final RecyclerView onCreateRecyclerView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        BorderRecyclerView recyclerView = (BorderRecyclerView) super.onCreateRecyclerView(layoutInflater, viewGroup, bundle);
        // Converts 8dp to pixels for top and bottom padding, e.g. density 2.0 gives 16px. The
        // start and end padding stay unchanged.
        int px = (int) (8 * (requireContext().getResources().getDisplayMetrics().density));
        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), px, recyclerView.getPaddingEnd(), px);

        ViewGroup.LayoutParams object = recyclerView.getLayoutParams();
        // Margins are set only when the parent gives FrameLayout params. Otherwise the layout is
        // left as is.
        if (object instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) object;
            // The dimension is read in pixels and truncated to int, then applied equally to both
            // sides.
            int px2 = (int) (recyclerView.getContext().getResources().getDimension(R.dimen.rd_activity_horizontal_margin));
            layoutParams.leftMargin = px2;
            layoutParams.rightMargin = px2;
        }
        return recyclerView;
    }


}
