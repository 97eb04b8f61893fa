/*
 * Background service that turns the extras of each start intent into process-wide monitor
 * settings, which it keeps in static fields of other classes. On creation it sets up three
 * notification channels. Each start command then chooses the app-ops backend and builds a
 * foreground notification that names the enabled features. It also parses the clipboard and usage
 * exclusion lists, registers or removes the package-change callback and starts or stops the
 * clipboard and usage monitors. Destruction undoes those registrations, and the redelivery return
 * value lets the system repeat the whole setup after a restart.
 */
package rikka.appops.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import rikka.appops.AppContext;
import rikka.appops.AppOpsService;
import rikka.appops.AppOpsServiceImpl;
import rikka.appops.ClipboardMonitor;
import rikka.appops.CompatApi;
import rikka.appops.ConfigurationContextHolder;
import rikka.appops.ExcludeParcelable;
import rikka.appops.Handlers;
import rikka.appops.ItemListFormatter;
import rikka.appops.MountDirsMatcher;
import rikka.appops.NoOpAppOpsService;
import rikka.appops.NotificationHelper;
import rikka.appops.OsSupport;
import rikka.appops.PackageChangeCallback;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.SystemCompat;
import rikka.appops.UsageMonitor;
import rikka.appops.UsageObserver;
import rikka.appops.ViewUtils;

public final class MonitorService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so older versions skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Every label and notification text in this service is read from the holder's
                // light context, not from the service's own context.
                String string = ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.monitors_notification_channel_label);
                NotificationChannel createMonitorChannel = CompatApi.createMonitorChannel(string);
                SystemCompat.disableBadge(createMonitorChannel);
                NotificationHelper.disableSound(createMonitorChannel);
                // setAllowBubbles exists only from API 29, hence the nested version check for each
                // channel.
                if (Build.VERSION.SDK_INT >= 29) {
                    createMonitorChannel.setAllowBubbles(false);
                }
                String string2 = ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.usage_monitor);
                NotificationChannel createUsageMonitorChannel = NotificationHelper.createUsageMonitorChannel(string2);
                SystemCompat.disableBadge(createUsageMonitorChannel);
                NotificationHelper.disableSound(createUsageMonitorChannel);
                if (Build.VERSION.SDK_INT >= 29) {
                    createUsageMonitorChannel.setAllowBubbles(false);
                }
                String string3 = ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_channel_label);
                // Unlike the other two channels, this one's badge is not disabled.
                NotificationChannel createAppChannel = SystemCompat.createAppChannel(string3);
                NotificationHelper.disableSound(createAppChannel);
                if (Build.VERSION.SDK_INT >= 29) {
                    createAppChannel.setAllowBubbles(false);
                }
                // All three channels are passed in a single call.
                SystemCompat.createChannels(notificationManager, Arrays.asList(createMonitorChannel, createUsageMonitorChannel, createAppChannel));
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The callback is unregistered only while the pending flag says it is registered. Clearing
        // the flag lets a later start register it again.
        PackageChangeCallback packageChangeCallback = PackageChangeCallback.INSTANCE;
        packageChangeCallback.getClass();
        if (PackageChangeCallback.pending) {
            LauncherApps launcherApps = (LauncherApps) AppContext.get().getSystemService(LauncherApps.class);
            if (launcherApps != null) {
                launcherApps.unregisterCallback(packageChangeCallback);
            }
            PackageChangeCallback.pending = false;
        }
        // These version guards match the ones under which onStartCommand can start each monitor.
        if (Build.VERSION.SDK_INT >= 29) {
            ClipboardMonitor.unregister();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            UsageMonitor.unregister();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Lowers the scheduling priority of the thread that delivers start commands, and the new
        // priority persists on that thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // A missing extra gives -1.
        int workingMode = intent.getIntExtra("rikka.appops.extra.IMPL", -1);
        AppOpsService appOpsService = ViewUtils.appOpsService;
        // The backend is replaced only when none exists or its working mode differs from the
        // requested one, and the old backend stops watching first. Mode 3 selects
        // AppOpsServiceImpl, and any other value, including -1, selects NoOpAppOpsService. For
        // example, an existing mode-3 service with a requested mode 3 is kept as is.
        if (!(appOpsService != null && workingMode == appOpsService.getWorkingMode())) {
            AppOpsService appOpsService2 = ViewUtils.appOpsService;
            if (appOpsService2 != null) {
                appOpsService2.stopWatching();
            }
            ViewUtils.appOpsService = workingMode == 3 ? new AppOpsServiceImpl() : new NoOpAppOpsService();
        }
        // Both values are bitmasks and default to 0. Going by the labels chosen below, the feature
        // bits are 1 new-app behaviour, 2 clipboard, 4 usage history, 8 usage monitor and 16 auto
        // recovery.
        int features = intent.getIntExtra("rikka.appops.extra.FEATURES", 0);
        int options = intent.getIntExtra("rikka.appops.extra.OPTIONS", 0);
        // The reset runs before any string is read below, so all text built in this start command
        // comes from the reset holder.
        if (intent.getBooleanExtra("rikka.appops.extra.UPDATE_CONTEXT", false)) {
            ConfigurationContextHolder.INSTANCE.reset();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Tapping the notification opens the system settings for the "new_app_monitor"
            // channel. The fixed request code and FLAG_UPDATE_CURRENT make repeated starts update
            // one PendingIntent instead of creating new ones.
            PendingIntent activity = PendingIntent.getActivity(this, 12345, new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", "new_app_monitor"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Collects the quoted names of the enabled features, each only on an OS version that
            // supports it. The order is fixed: usage history, clipboard, usage monitor, new-app
            // behaviour, auto recovery.
            ArrayList<String> arrayList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= 28 && (features & 4) != 0) {
                ConfigurationContextHolder configurationContextHolder = ConfigurationContextHolder.INSTANCE;
                Context context = configurationContextHolder.getLightContext();
                String string = configurationContextHolder.getLightContext().getString(R.string.usage_history);
                arrayList.add(context.getString(R.string.quotation_marks, string));
            }
            if (Build.VERSION.SDK_INT >= 29 && (features & 2) != 0) {
                ConfigurationContextHolder configurationContextHolder2 = ConfigurationContextHolder.INSTANCE;
                Context context2 = configurationContextHolder2.getLightContext();
                String string3 = configurationContextHolder2.getLightContext().getString(R.string.clipboard_monitor);
                arrayList.add(context2.getString(R.string.quotation_marks, string3));
            }
            if (Build.VERSION.SDK_INT >= 28 && (features & 8) != 0) {
                ConfigurationContextHolder configurationContextHolder3 = ConfigurationContextHolder.INSTANCE;
                Context context3 = configurationContextHolder3.getLightContext();
                String string5 = configurationContextHolder3.getLightContext().getString(R.string.usage_monitor);
                arrayList.add(context3.getString(R.string.quotation_marks, string5));
            }
            if ((features & 1) != 0) {
                ConfigurationContextHolder configurationContextHolder4 = ConfigurationContextHolder.INSTANCE;
                Context context4 = configurationContextHolder4.getLightContext();
                String string7 = configurationContextHolder4.getLightContext().getString(R.string.new_app_behavior);
                arrayList.add(context4.getString(R.string.quotation_marks, string7));
            }
            if ((features & 16) != 0) {
                ConfigurationContextHolder configurationContextHolder5 = ConfigurationContextHolder.INSTANCE;
                Context context5 = configurationContextHolder5.getLightContext();
                String string9 = configurationContextHolder5.getLightContext().getString(R.string.auto_recovery);
                arrayList.add(context5.getString(R.string.quotation_marks, string9));
            }
            ConfigurationContextHolder configurationContextHolder6 = ConfigurationContextHolder.INSTANCE;
            Context titleContext = configurationContextHolder6.getLightContext();
            Context formatterContext = configurationContextHolder6.getLightContext();
            // Every name goes into the formatter with the localized comma as its separator. The
            // formatter object itself is then passed as a format argument to the title string. For
            // example, features = 5 on API 28 sets bits 1 and 4, giving the usage-history name
            // followed by the new-app-behaviour name.
            ItemListFormatter itemListFormatter = new ItemListFormatter(formatterContext);
            String separator = formatterContext.getString(R.string.comma);
            for (String item : arrayList) {
                itemListFormatter.items.add(new ItemListFormatter.Item(item, separator));
            }
            String string11 = titleContext.getString(R.string.monitors_notification_title, itemListFormatter);
            Notification.Builder contentTitle = new Notification.Builder(this, "new_app_monitor").setContentTitle(string11);
            ConfigurationContextHolder configurationContextHolder7 = ConfigurationContextHolder.INSTANCE;
            Notification.Builder contentIntent = contentTitle.setContentText(configurationContextHolder7.getLightContext().getString(R.string.monitors_notification_summary)).setSmallIcon(R.drawable.ic_system_icon).setColor(ViewUtils.resolveColor(R.attr.colorPrimary, configurationContextHolder7.getLightContext().getTheme())).setContentIntent(activity);
            // Runs on every start, so the notification title always reflects the latest feature
            // set. Below API 26 this block is skipped and the service is never made foreground
            // here.
            startForeground(2, contentIntent.build());
        }
        // Each exclusion entry has the form "userId:packageName". For example, "0:com.example.app"
        // becomes a UsageObserver with user 0 and package "com.example.app". Any failure, such as
        // a wrong extra type, an entry without a colon or a non-numeric user, lands in the catch
        // and yields null.
        if (Build.VERSION.SDK_INT >= 29) {
            ArrayList list;
            try {
                ExcludeParcelable excludeParcelable = (ExcludeParcelable) intent.getParcelableExtra("rikka.appops.extra.CLIPBOARD_EXCLUDE");
                if (excludeParcelable != null) {
                    Iterable collection = excludeParcelable.entries;
                    if (collection != null) {
                        // Kotlin's collectionSizeOrDefault uses the collection's size when it has
                        // one, otherwise 10, as the initial capacity.
                        list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collection, 10));
                        for (String next : (Iterable<String>) collection) {
                            List split = StringsKt.split(next, new char[]{':'}, false, 0);
                            String packageName = (String) split.get(1);
                            int userId = Integer.parseInt((String) split.get(0));
                            list.add(new UsageObserver(userId, packageName));
                        }
                    } else {
                        list = null;
                    }
                } else {
                    list = null;
                }
            } catch (Throwable th) {
                list = null;
            }
            // A null result leaves the previous watcher list in place, so an absent or unparsable
            // extra changes nothing.
            if (list != null) {
                ClipboardMonitor.watchers = list;
            }
        }
        // Parses the usage exclusion list the same way as the clipboard one above.
        if (Build.VERSION.SDK_INT >= 28) {
            ArrayList list;
            try {
                ExcludeParcelable excludeParcelable2 = (ExcludeParcelable) intent.getParcelableExtra("rikka.appops.extra.USAGE_EXCLUDE");
                if (excludeParcelable2 != null) {
                    Iterable collection = excludeParcelable2.entries;
                    if (collection != null) {
                        list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collection, 10));
                        for (String next : (Iterable<String>) collection) {
                            List split = StringsKt.split(next, new char[]{':'}, false, 0);
                            String packageName = (String) split.get(1);
                            int userId = Integer.parseInt((String) split.get(0));
                            list.add(new UsageObserver(userId, packageName));
                        }
                    } else {
                        list = null;
                    }
                } else {
                    list = null;
                }
            } catch (Throwable th2) {
                list = null;
            }
            if (list != null) {
                // On the first delivery the observers are still null, so the list is only stored
                // and the active packages are left alone.
                synchronized (UsageMonitor.lock) {
                    if (UsageMonitor.observers != null) {
                        // Only packages that were not excluded before get their tracked state reset
                        ArrayList added = new ArrayList<>(list);
                        List previous = UsageMonitor.observers;
                        // Keeps only newly excluded entries. For example, previous [A, B] and new
                        // [B, C] leave [C].
                        added.removeAll(previous == null ? Collections.emptyList() : previous);
                        // Also locks the active-package set itself while its entries are removed
                        // and re-added.
                        synchronized (UsageMonitor.activePackages) {
                            for (UsageObserver next2 : (ArrayList<UsageObserver>) added) {
                                // For each new entry, drops the active-package entries the
                                // MountDirsMatcher matches. It then adds one Action per usage
                                // group for that user and package, with a null set.
                                CollectionsKt.removeAll(UsageMonitor.activePackages, new MountDirsMatcher(next2));
                                for (UsageMonitor.ActionInfo actionInfo : UsageMonitor.usageGroups) {
                                    Set activePackages = UsageMonitor.activePackages;
                                    int userId = next2.userId;
                                    String packageName = next2.packageName;
                                    activePackages.add(new UsageMonitor.Action(actionInfo, userId, packageName, (Set<Integer>) null));
                                }
                            }
                        }
                        UsageMonitor.register();
                    }
                    UsageMonitor.observers = list;
                }
            }
        }
        // 17 combines bits 1 and 16, so either new-app behaviour or auto recovery keeps the
        // package-change callback registered. The pending flag stops a second registration on
        // repeated starts.
        if ((features & 17) != 0) {
            PackageChangeCallback packageChangeCallback = PackageChangeCallback.INSTANCE;
            packageChangeCallback.getClass();
            if (!PackageChangeCallback.pending) {
                LauncherApps launcherApps = (LauncherApps) AppContext.get().getSystemService(LauncherApps.class);
                if (launcherApps != null) {
                    launcherApps.registerCallback(packageChangeCallback, Handlers.getMainHandler());
                    PackageChangeCallback.pending = true;
                } else {
                    // The flag stays false here, so a later start command tries to register again.
                    Log.e("AppMonitor", "LauncherApps is null");
                }
            }
        } else {
            PackageChangeCallback packageChangeCallback2 = PackageChangeCallback.INSTANCE;
            packageChangeCallback2.getClass();
            if (PackageChangeCallback.pending) {
                LauncherApps launcherApps2 = (LauncherApps) AppContext.get().getSystemService(LauncherApps.class);
                if (launcherApps2 != null) {
                    launcherApps2.unregisterCallback(packageChangeCallback2);
                }
                PackageChangeCallback.pending = false;
            }
        }
        PackageChangeCallback.INSTANCE.getClass();
        Lazy lazy2 = AppMonitorHandler.notificationManagerHolder;
        // These are reassigned on every start, so clearing an option bit turns the matching
        // behaviour off again.
        AppMonitorHandler.templateEnabled = (options & 128) != 0;
        AppMonitorHandler.notifyNewAppEnabled = (options & 256) != 0;
        AppMonitorHandler.ongoingNotify = (options & 512) != 0;
        AppMonitorHandler.autoRecoveryEnabled = (features & 16) != 0;
        if (Build.VERSION.SDK_INT >= 29) {
            // Bit 1 takes precedence over bit 2. With neither bit set, the previous gravity is
            // kept.
            if ((options & 1) > 0) {
                ClipboardMonitor.gravity = Gravity.TOP;
            } else if ((options & 2) > 0) {
                ClipboardMonitor.gravity = Gravity.BOTTOM;
            }
            // The first set bit wins: 4 gives 5 s, 8 gives 15 s, 16 gives 30 s. For example,
            // options = 12 gives 5000. With none of these bits set, the previous delay is kept.
            if ((options & 4) > 0) {
                ClipboardMonitor.delayMillis = 5000;
            } else if ((options & 8) > 0) {
                ClipboardMonitor.delayMillis = 15000;
            } else if ((options & 16) > 0) {
                ClipboardMonitor.delayMillis = 30000;
            }
            ClipboardMonitor.overlayVisible = (options & 32) > 0;
            if ((features & 2) != 0) {
                // Starts only when not already monitoring and when either Shizuku is in use or the
                // mode is 0. With Shizuku, the Shizuku API permission must also be granted. If a
                // check fails, the monitoring flag stays false and the next start retries.
                if (!ClipboardMonitor.monitoring && (OsSupport.useShizuku || OsSupport.getMode() == 0)) {
                    ConfigurationContextHolder configurationContextHolder8 = ConfigurationContextHolder.INSTANCE;
                    if (!OsSupport.useShizuku || configurationContextHolder8.getLightContext().checkSelfPermission("moe.shizuku.manager.permission.API_V23") == PackageManager.PERMISSION_GRANTED) {
                        Lazy lazy = ClipboardMonitor.monitorLazy;
                        // The gate is attached before it is started, and the lazy holder returns
                        // the same instance for both calls.
                        OsSupport.attachGate((OsSupport.PermissionGate) lazy.getValue());
                        OsSupport.startGate((OsSupport.PermissionGate) lazy.getValue());
                        ClipboardMonitor.monitoring = true;
                    }
                }
            } else {
                // Clearing feature bit 2 stops the clipboard monitor.
                ClipboardMonitor.unregister();
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Set from option bit 64 whether or not feature bit 8 is on.
            UsageMonitor.enabled = (options & 64) > 0;
            if ((features & 8) != 0) {
                // Uses the same start conditions and retry behaviour as the clipboard monitor
                // above, with the receiver gate in place of the monitor gate.
                if (!UsageMonitor.registered && (OsSupport.useShizuku || OsSupport.getMode() == 0)) {
                    ConfigurationContextHolder configurationContextHolder9 = ConfigurationContextHolder.INSTANCE;
                    if (!OsSupport.useShizuku || configurationContextHolder9.getLightContext().checkSelfPermission("moe.shizuku.manager.permission.API_V23") == PackageManager.PERMISSION_GRANTED) {
                        Lazy receiverLazy = UsageMonitor.receiverHolder;
                        OsSupport.attachGate((OsSupport.PermissionGate) receiverLazy.getValue());
                        OsSupport.startGate((OsSupport.PermissionGate) receiverLazy.getValue());
                        UsageMonitor.registered = true;
                    }
                }
            } else {
                UsageMonitor.unregister();
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which repeats all of the configuration above.
        return START_REDELIVER_INTENT;
    }
}
