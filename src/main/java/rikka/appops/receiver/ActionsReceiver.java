package rikka.appops.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import rikka.appops.ActivityUtils;

/**
 * This receiver handles actions on apps, such as opening an app, cleaning up after a removed
 * package or applying a template.
 */
public final class ActionsReceiver extends BroadcastReceiver {

    public static final int defaultIndex;

    static {
        defaultIndex = 0;
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        intent.getAction();
        final Intent intent2 = intent;
        // The broadcast stays pending until the job ends, so the process is kept while it runs.
        final PendingResult result = goAsync();
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT, new ActionReceiveJob(intent2, context, this, null))
                .invokeOnCompletion(cause -> {
                    result.finish();
                    return Unit.INSTANCE;
                });
    }

    //region OpenAppIntentFactory

    public static final class OpenAppIntentFactory
    {

        public static Intent createOpenAppIntent(String packageName, UserHandle userHandle) {
            return new Intent("rikka.appops.intent.action.OPEN_APP")
                    .setClassName(
                            ActivityUtils.getApp(),
                            ActionsReceiver.class.getName()
                    )
                    .putExtra("rikka.appops.intent.extra.PACKAGE_NAME", packageName)
                    .putExtra("rikka.appops.intent.extra.USER_HANDLE", userHandle);
        }

    }

    //endregion
}
