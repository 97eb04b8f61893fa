/*
 * Hosts one of two alert fragments chosen by the integer type extra, opening them full screen.
 * Callers build the intent through createIntent or start, and onCreate reads the type back under
 * the same extra key. Type 0 picks PrimaryAlertFragment and type 1 picks SecondaryAlertFragment.
 * Any other value, including a missing extra (read as -1), finishes the activity without showing
 * anything.
 */
package rikka.appops.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rikka.appops.BaseThemedActivity;
import rikka.appops.BaseFragment;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.FullScreenContentHost;
import rikka.appops.PrimaryAlertFragment;
import rikka.appops.SecondaryAlertFragment;

public class FullScreenAlertDialogActivity extends BaseThemedActivity {

    /**
     * The optional argument bundle read in onCreate is not set here, so a caller that needs it
     * must add that extra to the returned intent itself.
     */
    public static Intent createIntent(Context context, int type) {
        return new Intent(context, FullScreenAlertDialogActivity.class)
                .putExtra("rikka.appops.extra.TYPE", type);
    }

    public static void start(Context context, int type) {
        context.startActivity(createIntent(context, type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            int type = intent.getIntExtra("rikka.appops.extra.TYPE", -1);

            BaseFragment fragment;
            switch (type) {
                case 0:
                    fragment = new PrimaryAlertFragment();
                    break;
                case 1:
                    fragment = new SecondaryAlertFragment();
                    break;
                default:
                    finish();
                    return;
            }

            if (intent.hasExtra("rikka.appops.extra.ARGUMENT")) {
                fragment.setArguments(intent.getBundleExtra("rikka.appops.extra.ARGUMENT"));
            }

            // Content hosts show themselves, tagged with their class name; any other fragment is
            // added directly over the activity's content view.
            if (fragment instanceof FullScreenContentHost) {
                ((FullScreenContentHost) fragment).show(getSupportFragmentManager(), fragment.getClass().getName());
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(android.R.id.content, fragment);
                ft.commit();
            }
        }
    }
}
