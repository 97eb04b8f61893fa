/*
 * Coroutine body that handles one action broadcast for ActionsReceiver, away from the main thread.
 * It holds the intent, context and receiver; create copies them into a fresh job and invoke runs
 * that copy. invokeSuspend picks the branch from the intent action: OPEN_APP starts the package
 * and cancels its notification, PACKAGE_REMOVED deletes the package's stored records for that
 * user, and APPLY_TEMPLATE waits for the privileged service, then passes the app to
 * AppMonitorHandler and cancels its notification. A null or unknown action does nothing, and every
 * path returns Unit, which completes the job.
 */
package rikka.appops.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import rikka.appops.ActivityUtils;
import rikka.appops.NotificationHelper2;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.UserHandles;
import rikka.appops.ViewUtils;
import rikka.appops.monitor.AppMonitorHandler;

@DebugMetadata(c = "rikka.appops.receiver.ActionsReceiver$onReceive$1", f = "ActionsReceiver.kt", l = {}, m = "invokeSuspend")
public final class ActionReceiveJob extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object>
{
    // Kept so that create can pass it on to the new job.
    public final ActionsReceiver receiver;

    public final Intent $intent;

    public final Context $context;

    // The arity 2 passed to super matches Function2, whose arguments are the coroutine scope and
    // the continuation.
    public ActionReceiveJob(Intent intent, Context context, ActionsReceiver receiver, Continuation<? super ActionReceiveJob> continuation) {
        super(2, (Continuation<Object>) (Continuation) continuation);

        this.receiver = receiver;
        this.$intent = intent;
        this.$context = context;
    }

    // The scope argument is ignored; a new job is built from the same intent, context and
    // receiver, so each start runs on its own instance.
    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation)
    {
        ActionsReceiver receiver = this.receiver;
        Intent intent = this.$intent;
        Context context2 = this.$context;
        return (Continuation<Unit>) (Continuation) new ActionReceiveJob(intent, context2, receiver, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value is a failure. The body has no suspension points, so it runs
        // once, straight through.
        ResultKt.throwOnFailure(obj);

            String action = $intent.getAction();
            if (action != null) {
                // Cases are bucketed by the string's hash, and each case re-checks the action with
                // equals, so any other string with the same hash falls through to break.
                switch (action.hashCode()) {
                    case -921506805:
                        if (action.equals("rikka.appops.intent.action.OPEN_APP")) {
                            String stringExtra = $intent.getStringExtra("rikka.appops.intent.extra.PACKAGE_NAME");
                            UserHandle userHandle = $intent.getParcelableExtra("rikka.appops.intent.extra.USER_HANDLE");
                            // With a user handle the app is started through LauncherApps for that
                            // user; without one, the package's launch intent is used in the
                            // current user.
                            if (userHandle != null) {
                                ViewUtils.launchApp((LauncherApps) $context.getSystemService(Context.LAUNCHER_APPS_SERVICE), stringExtra, userHandle);
                            } else {
                                Intent launchIntentForPackage = $context.getPackageManager().getLaunchIntentForPackage(stringExtra);
                                if (launchIntentForPackage != null) {
                                    // NEW_TASK is needed because the start comes from a
                                    // non-activity context; combined with CLEAR_TASK it clears any
                                    // existing task for the app first. If the package has no
                                    // launch intent, nothing is started.
                                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    $context.startActivity(launchIntentForPackage);
                                }
                            }
                            // Runs whether or not a launch happened, cancelling the id that
                            // NotificationHelper2 derives from the same package and user handle.
                            NotificationManager notificationManager = (NotificationManager) $context.getSystemService(NotificationManager.class);
                            int notificationId = NotificationHelper2.getNotificationId(stringExtra, userHandle);
                            notificationManager.cancel(notificationId);
                            break;
                        }
                        break;
                    case -561622328:
                        if (action.equals("rikka.appops.intent.action.PACKAGE_REMOVED")) {
                            String packageName = $intent.getStringExtra("rikka.appops.intent.extra.PACKAGE_NAME");
                            // Both deletions are keyed by the numeric user id taken from the
                            // handle, together with the package name.
                            int i = UserHandles.getUserId((UserHandle) $intent.getParcelableExtra("rikka.appops.intent.extra.USER_HANDLE"));
                            ActivityUtils.getApp().getDatabase().getHelpEntityDao().deleteOp(i, packageName);
                            ActivityUtils.getApp().getDatabase().getLastOpDao().delete(i, packageName);
                            break;
                        }
                        break;
                    case 279622794:
                        if (action.equals("rikka.appops.intent.action.APPLY_TEMPLATE")) {
                            int i2 = ActionsReceiver.defaultIndex;
                            this.receiver.getClass();
                            boolean ready = true;
                            // Wait up to ten times 200 ms for the privileged service to be there
                            if (!OsSupport.isServiceReady()) {
                                // Up to ten checks with a 200 ms sleep after each failing one.
                                // Ready on the third check means two sleeps, about 400 ms; never
                                // ready means ten checks and ten sleeps, about 2000 ms. This
                                // blocks the background worker thread, not the main thread.
                                boolean passed = false;
                                for (int i3 = 0; i3 < 10; i3++) {
                                    if (OsSupport.isServiceReady()) {
                                        passed = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        // An interrupt only logs the stack trace; the loop keeps
                                        // counting, so the wait may end early, but all ten checks
                                        // are still made.
                                        e.printStackTrace();
                                    }
                                }
                                if (!passed) {
                                    Log.e("ActionsReceiver", "check failed, working mode is " + Prefs.getWorkingMode());
                                    // After a failed wait the working mode is logged and the
                                    // template step is skipped entirely.
                                    ready = false;
                                }
                            }
                            if (!ready) {
                                break;
                            } else {
                                String packageName2 = $intent.getStringExtra("rikka.appops.intent.extra.PACKAGE_NAME");
                                UserHandle userHandle2 = $intent.getParcelableExtra("rikka.appops.intent.extra.USER_HANDLE");
                                // Both boolean extras default to false when absent.
                                AppMonitorHandler.notifyNewApp(packageName2, userHandle2, $intent.getBooleanExtra("rikka.appops.service.extra.PREFER_BACKUP", false), $intent.getBooleanExtra("rikka.appops.service.extra.TEMPLATE_IF_NO_BACKUP", false));
                                ((NotificationManager) $context.getSystemService(NotificationManager.class)).cancel(NotificationHelper2.getNotificationId(packageName2, userHandle2));
                                break;
                            }
                        }
                        break;
                }
            }

        // Returning completes the launched job, and ActionsReceiver's completion handler then
        // finishes the pending broadcast.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> continuation) {
        // Builds a fresh job through create and runs its body immediately, with Unit as the resume
        // value.
        return ((ActionReceiveJob) (Object) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
