/*
 * Turns a context and intent pair into one of three fragment actions, chosen by the action code
 * fixed at construction. Code 0 opens the system app details page from an app detail fragment,
 * code 1 passes the intent to an app list fragment, and any other code asks before deleting a
 * template. The first argument is always cast to Context and the second to Intent, so callers must
 * pass them in that order.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.function.BiConsumer;

/**
 * The fragment passed in must match the action code, because each branch casts it to its own
 * fragment type and a mismatch throws ClassCastException.
 */
public final class ActionConsumer implements BiConsumer {
    public final int action;
    public final BaseFragment fragment;
    public ActionConsumer(BaseFragment template,int action) {
        this.action = action;
        this.fragment = template;
    }

    @Override
    public final void accept(Object t, Object u) {
        int action=this.action;
        switch (action) {
            case 0:{
                AppDetailFragment detailFragment=(AppDetailFragment) this.fragment;
                Context context=(Context)t;
                Intent intent=(Intent)u;
                int DEFAULT_POSITION = AppDetailFragment.DEFAULT_POSITION;
                // Opens the system details page only for a matching token and the current user
                if (ViewUtils.areEqual(intent.getStringExtra("rikka.appops.extra.TOKEN"), String.valueOf(detailFragment.getCurrentEntry().hashCode())) && detailFragment.getCurrentEntry().userId == UserNameFormatter.currentUserId()) {
                    // The "package:" URI names the current entry's package, which is the form the
                    // application details settings action expects.
                    Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + detailFragment.getCurrentEntry().packageName));
                    // Any Throwable from startActivity, such as a missing settings activity, is
                    // dropped, so the request does nothing instead of crashing.
                    try {
                        detailFragment.startActivity(detailsIntent);
                    } catch (Throwable e) {
                    }
                }
                return;
            }
            case 1:{
                AppListFragment listFragment=(AppListFragment) this.fragment;
                Context context=(Context)t;
                Intent intent=(Intent)u;
                int DEFAULT_INDEX = AppListFragment.DEFAULT_INDEX;
                // The list fragment's own context is used rather than the passed one;
                // requireContext throws if the fragment is not attached.
                listFragment.applyChangesFromIntent(listFragment.requireContext(),intent);
                return;
            }
            default:{
                IntentActions actions=(IntentActions) this.fragment;
                Context context=(Context)t;
                Intent intent=(Intent)u;
                // The index defaults to -1 when the extra is missing, and the range check then
                // rejects it.
                int index = intent.getIntExtra("rikka.appops.extra.INDEX", -1);
                // The bounds are checked before getItem, and only Template items get the dialog.
                if (index >= 0 && index < actions.adapter.getItemCount() && actions.adapter.getItem(index) instanceof Template) {
                    MaterialAlertDialogBuilder materialAlertDialogBuilderCompat = new MaterialAlertDialogBuilder(actions.requireContext());
                    materialAlertDialogBuilderCompat.setMessage(R.string.template_dialog_delete_message);
                    // Only the neutral button carries the delete listener with the index; cancel
                    // has no listener and just closes the dialog.
                    materialAlertDialogBuilderCompat.setNeutralButton(android.R.string.ok, new DeleteTemplateClickListener(actions, index));
                    materialAlertDialogBuilderCompat.setNegativeButton(android.R.string.cancel, null);
                    materialAlertDialogBuilderCompat.show();
                }
            }
        }
    }
}
