/*
 * Hosts a template editor that runs in create mode (0) or edit mode (1), chosen by an int extra
 * that the two static factories set. On first creation the activity builds the editor fragment
 * from the intent extras: the mode, plus the original template and its index when editing.
 * Pressing back with unsaved edits opens a confirm dialog whose buttons carry the save and discard
 * action intents. Receivers registered through BroadcastHelper in onCreate pick up those actions
 * and either ask the editor to save or run the default back handling.
 */
package rikka.appops.template;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import rikka.appops.BaseThemedActivity;
import rikka.appops.BroadcastHelper;
import rikka.appops.CallbackReceiver;
import rikka.appops.ConfirmDialogFragment;
import rikka.appops.FragmentLookup;
import rikka.appops.R;
import rikka.appops.ReceiverCallback;
import rikka.appops.TemplateEditFragment;
import rikka.appops.model.OpsTemplate;

public class TemplateEditActivity extends BaseThemedActivity {

    /**
     * Both action strings are built from this class's name, so the save action is the fully
     * qualified class name followed by ".action.SAVE". The dialog sends these actions, and the
     * receivers in onCreate match them.
     */
    public static final String saveAction = TemplateEditActivity.class.getName() + ".action.SAVE";
    public static final String discardAction = TemplateEditActivity.class.getName() + ".action.DISCARD";

    /**
     * Create mode carries no index or template. The component is named by explicit package and
     * class, and FLAG_ACTIVITY_MULTIPLE_TASK is added.
     */
    public static Intent createAddIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("rikka.appops", TemplateEditActivity.class.getName()));
        intent.putExtra(TemplateEditFragment.ARG_MODE, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * requireNonNull throws NullPointerException here, when the intent is built, instead of later
     * in onCreate. The index is passed on to the fragment unchanged.
     */
    public static Intent createEditIntent(OpsTemplate data, int index) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("rikka.appops", TemplateEditActivity.class.getName()));
        intent.putExtra(TemplateEditFragment.ARG_MODE, 1);
        intent.putExtra("rikka.appops.extra.INDEX", index);
        intent.putExtra("rikka.appops.extra.ORIGINAL_DATA", Objects.requireNonNull(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    @Override
    public void onBackPressed() {
        TemplateEditFragment f = getEditorFragment();
        // Default back handling runs when there is no editor, when nothing has changed, or when
        // any other fragment is attached beside the editor.
        if (f == null || !f.changed || getSupportFragmentManager().getFragments().size() != 1) {
            super.onBackPressed();
            return;
        }

        // Unsaved changes: ask whether to save or discard them before leaving
        ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
        builder.title = getString(R.string.template_confirm_leaving);

        String text = getString(R.string.template_confirm_leaving_save_helper);
        Intent intent = new Intent(saveAction);
        builder.positiveText = text;
        builder.positiveIntent = intent;

        text = getString(R.string.template_confirm_leaving_discard_helper);
        intent = new Intent(discardAction);
        builder.negativeText = text;
        builder.negativeIntent = intent;

        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        // The builder itself is Parcelable and goes into the dialog's arguments, so its title,
        // texts and intents reach the dialog as one object.
        args.putParcelable(ConfirmDialogFragment.ARG_PARAMS, builder);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The mode is -1 when the extra is missing. The title check treats every mode except 0 as
        // editing, but on first creation the switch below throws for anything other than 0 or 1.
        int reason = intent.getIntExtra(TemplateEditFragment.ARG_MODE, -1);
        setTitle(reason == 0 ? R.string.fab_create_template : R.string.menu_edit_template);
        int index = intent.getIntExtra("rikka.appops.extra.INDEX", -1);
        // After recreation the fragment manager restores the existing editor, so building a new
        // one here would replace it and drop its state.
        if (savedInstanceState == null) {
            final Fragment fragment;
            switch (reason) {
                case 0: {
                    Bundle args = new Bundle();
                    args.putInt(TemplateEditFragment.ARG_MODE, 0);
                    fragment = new TemplateEditFragment();
                    fragment.setArguments(args);
                    break;
                }
                case 1: {
                    // Edit mode passes the original template and the index into the fragment's
                    // arguments. requireNonNull throws if the extra is absent.
                    OpsTemplate template = intent.getParcelableExtra("rikka.appops.extra.ORIGINAL_DATA");
                    Bundle args = new Bundle();
                    args.putInt(TemplateEditFragment.ARG_MODE, 1);
                    args.putParcelable("rikka.appops.extra.ORIGINAL_DATA", Objects.requireNonNull(template));
                    args.putInt("rikka.appops.extra.INDEX", index);
                    fragment = new TemplateEditFragment();
                    fragment.setArguments(args);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unsupported reason: " + reason);
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
        // Both receivers are registered on every onCreate, recreation included, and each is added
        // to the receivers list.
        ReceiverCallback<Context, Intent> receiver = this::onSaveRequested;
        IntentFilter saveFilter = new IntentFilter(saveAction);
        CallbackReceiver saveReceiver = new CallbackReceiver(receiver);
        BroadcastHelper.getInstance(this).registerReceiver(saveReceiver, saveFilter);
        receivers.add(saveReceiver);
        // Discard calls super.onBackPressed directly, skipping this class's override, so the
        // unsaved-changes check does not reopen the dialog.
        ReceiverCallback<Context, Intent> discardCallback = (context, intent1) -> TemplateEditActivity.super.onBackPressed();
        IntentFilter discardFilter = new IntentFilter(discardAction);
        CallbackReceiver discardReceiver = new CallbackReceiver(discardCallback);
        BroadcastHelper.getInstance(this).registerReceiver(discardReceiver, discardFilter);
        receivers.add(discardReceiver);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(null);
        }
    }

    /**
     * Runs when the save broadcast arrives. The editor is looked up again on each call and passed
     * through FragmentLookup, and save runs only if the resulting value is non-null. Saving alone
     * does not leave the activity.
     */
    public void onSaveRequested(Context context, Intent intent) throws Exception {
        Object fragment = FragmentLookup.find(getEditorFragment()).value;
        if (fragment != null) {
            ((TemplateEditFragment) fragment).save();
        }
    }

    /**
     * Returns the first attached TemplateEditFragment, or null if there is none. Both
     * onBackPressed and onSaveRequested rely on this lookup.
     */
    public final TemplateEditFragment getEditorFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof TemplateEditFragment) return ((TemplateEditFragment) f);
        }
        return null;
    }
}
