/*
 * Runnable that does one of two startup jobs, picked by mode. Mode 0, on API 33 and later, writes
 * the string from j.尾巴捏捏 to the platform locale service when the app locales read from h are
 * empty. It then enables a holder component so the work is not repeated, and every mode-0 run sets
 * h.好耶. Any other mode passes the context and a DirectExecutor to profileinstaller's c.尾巴捏捏.
 */
package rikka.appops;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class AppLocalesInitTask implements Runnable {

    public final int mode;
    public final Context context;

    public AppLocalesInitTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (mode) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName cn = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED, so this block runs only while the
                    // holder service is not explicitly enabled. The enable call at its end makes
                    // later runs skip it.
                    if (context.getPackageManager().getComponentEnabledSetting(cn) != 1) {
                        AppLocales locs;
                        if (SdkChecks.isAtLeastT()) {
                            // the locale manager is taken from the first live delegate that has a context
                            Object localeManager = null;
                            Iterator<WeakReference<androidx.appcompat.app.h>> iterator = androidx.appcompat.app.h.炸毁乌龟屋.iterator();
                            while (iterator.hasNext()) {
                                androidx.appcompat.app.h delegate = iterator.next().get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = delegate.好耶();
                                if (delegateContext == null) {
                                    continue;
                                }
                                localeManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            // If no live delegate has a context, or that context returns no locale
                            // service, the locales are treated as empty.
                            if (localeManager != null) {
                                LocaleList list = androidx.appcompat.app.h.b.点燃尾巴(localeManager);
                                locs = new AppLocales(new PlatformLocales(list));
                            } else {
                                locs = AppLocales.EMPTY;
                            }
                        } else {
                            // When SdkChecks.isAtLeastT is false, the static h.捏尾巴 is used
                            // instead, and null is treated as empty.
                            locs = androidx.appcompat.app.h.捏尾巴;
                            if (locs == null) {
                                locs = AppLocales.EMPTY;
                            }
                        }
                        // Locales already set on the platform are never overwritten; a value is
                        // pushed only when none are set.
                        if (locs.delegate.isEmpty()) {
                            String toByChars = androidx.appcompat.app.j.尾巴捏捏(context);
                            Object mgr = context.getSystemService("locale");
                            if (mgr != null) {
                                androidx.appcompat.app.h.b.尾巴捏捏(mgr, androidx.appcompat.app.h.a.点燃尾巴(toByChars));
                            }
                        }
                        // New state 1 is ENABLED, and flags 1 is DONT_KILL_APP, so enabling the
                        // component does not stop the running app.
                        context.getPackageManager().setComponentEnabledSetting(cn, 1, 1);
                    }
                }
                // This is set on every mode-0 run, including below API 33 and when the component
                // was already enabled.
                androidx.appcompat.app.h.好耶 = true;
                break;
            default:
                androidx.profileinstaller.c.尾巴捏捏(context, new DirectExecutor(), androidx.profileinstaller.c.点燃尾巴, false);
                break;
        }
    }
}
