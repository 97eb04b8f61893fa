/*
 * Hosts one TemplateEditorFragment for creating or modifying a Template, picked by the reason
 * extra of the launching intent, and asks to save or discard on back when the fragment reports
 * unsaved changes. The dialog carries intents with ACTION_SAVE and ACTION_DISCARD, and onCreate
 * registers local broadcast receivers for those same two actions. superOnBackPressed leaves the
 * screen through the default back handling without showing the dialog. newIntent builds only
 * modify-mode launch intents.
 */
package rikka.appops.template;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import rikka.appops.ActionDispatcher;
import rikka.appops.AppContext;
import rikka.appops.BaseActivity2;
import rikka.appops.ConsumerBroadcastReceiver;
import rikka.appops.BaseDialogFragment;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateEditorFragment;
import rikka.appops.TemplateSaveAction;

public final class TemplateEditorActivity extends BaseActivity2 {

    /**
     * Namespaced by the fully qualified class name; the same string is the dialog's save intent
     * action and the save receiver's filter.
     */
    public static final String ACTION_SAVE =
            TemplateEditorActivity.class.getName() + ".action.SAVE";

    public static final String ACTION_DISCARD =
            TemplateEditorActivity.class.getName() + ".action.DISCARD";

    // Runs the default back handling without the unsaved-changes dialog.
    public static void superOnBackPressed(TemplateEditorActivity activity) {
        // Goes through a private helper because super.onBackPressed() can only be invoked from
        // inside the instance's own methods.
        activity.callSuperOnBackPressed();
    }

    /**
     * Returns the first attached TemplateEditorFragment, or null when none is attached, for
     * example before the asynchronous commit in onCreate has run.
     */
    public final TemplateEditorFragment findTemplateFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateEditorFragment) {
                return (TemplateEditorFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public final void onBackPressed() {
        TemplateEditorFragment fragment = findTemplateFragment();
        // The dialog appears only when the editor has unsaved changes and is the sole fragment;
        // with any other fragment attached, such as a dialog, back falls through to the default
        // handling.
        if (fragment != null && fragment.changed
                && getSupportFragmentManager().getFragments().size() == 1) {
            BaseDialogFragment.DialogItem dialog2 = new BaseDialogFragment.DialogItem();
            dialog2.message =
                    getString(R.string.template_edit_dialog_not_saved_message);
            dialog2.positiveText = getString(R.string.menu_save);
            // The dialog only carries these intents; the receivers registered in onCreate match
            // them by action string.
            dialog2.positiveIntent = new Intent(ACTION_SAVE);
            dialog2.negativeText = getString(R.string.button_discard);
            dialog2.negativeIntent = new Intent(ACTION_DISCARD);
            dialog2.build().show(getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing reason reads as -1, which is neither create nor modify: the title falls back
        // to the edit title and, on a fresh start, the switch below throws.
        int reason = getIntent().getIntExtra(TemplateEditorFragment.EXTRA_REASON, -1);
        setTitle(reason == REASON_CREATE
                ? R.string.template_edit_title_for_create
                : R.string.template_edit);

        // Stays -1 when absent; only the modify branch forwards it to the fragment.
        int index = getIntent().getIntExtra(EXTRA_INDEX, -1);

        // The fragment is added only on first launch; after recreation the fragment manager
        // restores the existing one with its arguments, so adding again would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment;

            switch (reason) {
                case REASON_CREATE: {
                    Bundle args = new Bundle();
                    args.putInt(TemplateEditorFragment.EXTRA_REASON, REASON_CREATE);
                    fragment = new TemplateEditorFragment();
                    fragment.setArguments(args);
                    break;
                }
                case REASON_MODIFY: {
                    // The original template moves from the intent extras into the fragment
                    // arguments under the same key.
                    Template oldTemplate = (Template) getIntent().getParcelableExtra(EXTRA_ORIGINAL_DATA);

                    Bundle args = new Bundle();
                    args.putInt(TemplateEditorFragment.EXTRA_REASON, REASON_MODIFY);
                    args.putParcelable(EXTRA_ORIGINAL_DATA, oldTemplate);
                    args.putInt(EXTRA_INDEX, index);
                    fragment = new TemplateEditorFragment();
                    fragment.setArguments(args);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unsupported reason: " + reason);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }

        // Runs on every onCreate, recreation included; both receivers are kept in the
        // registeredReceivers list inherited from BaseActivity2.
        ConsumerBroadcastReceiver saveReceiver =
                new ConsumerBroadcastReceiver(new TemplateSaveAction(0, this));
        LocalBroadcastManager.getInstance(this).registerReceiver(saveReceiver, new IntentFilter(ACTION_SAVE));
        registeredReceivers.add(saveReceiver);

        ConsumerBroadcastReceiver discardReceiver =
                new ConsumerBroadcastReceiver(new ActionDispatcher(1, this));
        LocalBroadcastManager.getInstance(this).registerReceiver(discardReceiver, new IntentFilter(ACTION_DISCARD));
        registeredReceivers.add(discardReceiver);
    }

    private static final int REASON_CREATE = 0;

    private static final int REASON_MODIFY = 1;

    /**
     * Builds the launch intent from the application context for editing the template at the given
     * index, with the reason fixed to modify.
     */
    public static final Intent newIntent(int index, Template oldTemplate) {
        return new Intent(AppContext.get(), TemplateEditorActivity.class)
                .putExtra(TemplateEditorFragment.EXTRA_REASON, REASON_MODIFY)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_ORIGINAL_DATA, oldTemplate)
                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    private static final String EXTRA_INDEX =
            "rikka.appops.extra.INDEX";

    private static final String EXTRA_ORIGINAL_DATA =
            "rikka.appops.extra.ORIGINAL_DATA";

    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
