/*
 * Application subclass that sets up process-wide state. A static block runs once at class load and
 * installs an Rx error handler and help-library hooks. onCreate then initializes preferences,
 * error reporting and the app-ops client. Outside the process whose name ends with table entry 20,
 * it also applies locale and theme, starts services, removes two notification channels and checks
 * the APK signature. The payment, database and API holders are reached through static getters that
 * cast the application context. Locale defaults are rebuilt by applyLocale at startup and again
 * whenever the first configured locale changes.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.os.UserManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;

import rikka.appops.api.ApiService;
import rikka.appops.database.AppOpsDatabase;
import rikka.appops.database.DatabaseSetup;
import rikka.appops.service.LauncherAppsCallbackService;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.LocaleSupport;
import rikka.appops.support.ShizukuSupport;
import rikka.internal.Mayushii;
import rikka.internal.payment.api.PaymentService;

public class AppOpsApplication extends com.topjohnwu.superuser.b {

    private static final String sharedTag = StringTable.get(26);

    /**
     * Set at the start of onCreate through setAppContext; getAppContext returns null before that
     * point.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Each holder is built with this application and handed out through get(); the static getters
     * reach them via getInstance, so there is one set per process.
     */
    final LazyHolder<Retrofit> retrofit = new RetrofitProvider(this);
    private final LazyHolder<ApiService> apiService = new ApiServiceProvider(this);
    final LazyHolder<Retrofit> secondaryRetrofit = new DeviceRetrofitProvider(this);
    private final LazyHolder<PaymentService> paymentService = new PaymentServiceProvider(this);
    private final LazyHolder<AppOpsDatabase> database = new DatabaseProvider(this);

    static {
        // Every Rx error that reaches the global handler is logged as a warning and passed to
        // ErrorReporter instead of going to RxJava's default handling.
        RxPlugins.setErrorHandler(e -> {
            Log.w(StringTable.get(24), StringTable.get(25), e);
            ErrorReporter.report(e);
        });

        HelpLib.addMenuItem((context, listBuilder) -> {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            Drawable drawable = context.getDrawable(R.drawable.ic_list_24dp).mutate();
            drawable.setTint(ThemeUtils.resolveColor(context.getTheme(), android.R.attr.actionMenuTextColor));

            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // for HelpActivity and refresh its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, HelpActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            listBuilder.addItem(IconUtils.fromDrawable(drawable),
                    context.getResources().getString(R.string.helplib_title),
                    pendingIntent, true);
        });

        HelpLinkRegistry.register(new HelpLinkHandler());
        HelpTopicRegistry.register(new HelpTopicHandler());
    }

    /**
     * Works from any Context, because getInstance goes through getApplicationContext.
     */
    public static PaymentService getPaymentService(Context context) {
        return getInstance(context).paymentService.get();
    }

    public static AppOpsDatabase getDatabase(Context context) {
        return getInstance(context).database.get();
    }

    /**
     * Before API 24 there is no locked direct-boot state, so the user counts as unlocked; a
     * missing UserManager is also treated as unlocked.
     */
    public static boolean isUserUnlocked(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager == null || userManager.isUserUnlocked();
    }

    /**
     * While the user is still locked on API 24+, credential-protected storage cannot be read, so
     * callers get a device-protected storage context; otherwise the given context is returned
     * unchanged.
     */
    public static Context getProtectedContext(Context context) {
        if (Build.VERSION.SDK_INT >= 24 && !isUserUnlocked(context)) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs on the base context as soon as it is attached, before onCreate.
        Mayushii.install(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the first configured locale is compared. A different one rebuilds the defaults and
        // notifies LocaleSupport, while an equal one does nothing.
        Locale locale = ConfigUtils.getLocales(newConfig).get(0);
        if (!LocaleHolder.getCurrent().equals(locale)) {
            applyLocale(locale);
            LocaleSupport.onLocaleChanged();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static context is set before any other step in onCreate.
        setAppContext(this);
        ErrorReporter.init(this);

        AppStartup.init(this);
        AppOpsManagerCompat.init(this);
        AppPrefs.init(this);
        AppOpsClient.setContext(this);
        AppOpsClient.addListener(new TamperGuard());

        String processName = ProcessUtils.getProcessName();

        // The second argument is true unless the process name ends with table entry 19.
        moe.shizuku.api.h.诶诶诶(this, !processName.endsWith(StringTable.get(19)));

        if (!processName.endsWith(StringTable.get(20))) {
            applyLocale(Locale.getDefault());

            AppThemeManager.apply(AppPrefs.getNightMode());

            LauncherAppsCallbackService.updateServiceState(this);

            LocaleSupport.init(this);
            DatabaseSetup.init(this);
            ShizukuSupport.init(this);
            moe.shizuku.api.f.诶诶诶(() -> ServiceStarter.get(this).start(new Intent(StringTable.get(23))));
            StartupTasks.init(this);
            if (SetupState.isPending(this)) {
                SetupState.setPending(this, true);
            }

            ChannelSetup.init(this);
            // Notification channels only exist from API 26, so the two entries are deleted only
            // there.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationCleaner.create(getSystemService(NotificationManager.class))
                        .run(manager -> {
                            manager.deleteNotificationChannel(StringTable.get(21));
                            manager.deleteNotificationChannel(StringTable.get(22));
                        });
            }

            // Any Throwable while reading the signature leaves it null, and the check below counts
            // null as tampered.
            int[] signature = null;
            try {
                signature = ApkVerifier.readSignature(getApplicationInfo().sourceDir);
            } catch (Throwable ignored) {
            }

            // flag the install when the APK signature can't be read or doesn't match
            if (signature == null || signature[0] != 707 || signature[1] != 74466657) {
                TamperGuard.tampered = true;
            }
        }
    }

    public static ApiService getApiService(Context context) {
        return getInstance(context).apiService.get();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The cast requires the application context to be an AppOpsApplication; any other type throws
     * ClassCastException.
     */
    public static AppOpsApplication getInstance(Context context) {
        return (AppOpsApplication) context.getApplicationContext();
    }

    /**
     * Sets LocaleHolder's fallback to the saved preference locale and its current locale to the
     * argument, then makes the preference locale the process default. On API 24+ the preference
     * locale comes first, followed by each system locale not already listed: with preference fr
     * and system [en, fr, de] the result is [fr, en, de]. Older versions set only the single
     * default Locale.
     */
    private void applyLocale(Locale locale) {
        LocaleHolder.setFallback(AppPrefs.getLocale());
        LocaleHolder.setCurrent(locale);

        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList systemLocales = LocaleList.getDefault();
            List<Locale> list = new ArrayList<>();

            list.add(AppPrefs.getLocale());

            for (int i = 0; i < systemLocales.size(); i++) {
                if (!list.contains(systemLocales.get(i))) {
                    list.add(systemLocales.get(i));
                }
            }

            LocaleList.setDefault(new LocaleList(list.toArray(new Locale[]{})));
        } else {
            Locale.setDefault(AppPrefs.getLocale());
        }
    }
}
