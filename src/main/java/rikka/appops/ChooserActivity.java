/*
 * Activity that hosts a ChooserFragment built from an argument bundle carried in the launching
 * intent, plus a helper that prepares an email and routes it through this activity's chooser.
 */
package rikka.appops;

import androidx.fragment.app.FragmentTransaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import moe.shizuku.support.design.ChooserFragment;

public class ChooserActivity extends ChooserBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            Log.d("ChooserActivity", "ChooserActivity needs a intent.");
            finish();
            return;
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on the first creation.
        if (savedInstanceState != null) {
            return;
        }

        BaseFragment fragment = new ChooserFragment();
        fragment.setArguments(getIntent().getBundleExtra(ChooserFragment.EXTRA_ARGUMENTS));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds two intents for the same address: a SENDTO probe used to find mail apps, and a SEND
     * intent that carries the text, subject and attachment. Empty text or subject is left out.
     * When an attachment URI is given, every activity that answers the probe gets read permission
     * for it before the chooser opens.
     */
    public static void composeEmail(Context context, String address, String subject, String text, Uri stream) {
        Intent testIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", address, null))
                .setType("vnd.android.cursor.dir/email")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{address});

        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (stream != null) {
            // Read access is granted to each matching package, because the app that will receive
            // the attachment is not known until the user picks one.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(testIntent, 0)) {
                context.grantUriPermission(info.activityInfo.packageName, stream, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra(Intent.EXTRA_STREAM, stream);
        }

        context.startActivity(ChooserFragment.createChooserIntent(
                new ComponentName(context, ChooserActivity.class.getName()),
                context.getString(R.string.test_send_developer),
                intent,
                testIntent
        ));
    }
}
