/*
 * Manages a binding to a separate plugin package that exposes PluginInterface. bind checks the
 * installed version and a permission, shows toasts for problems, and binds to the plugin's
 * service. PluginServiceConnection then stores the interface in the static service field and sends
 * a local broadcast, and it clears the field on disconnect. available reports whether that binding
 * is live, and the remaining methods query installation and version.
 */
package rikka.appops.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.nio.charset.StandardCharsets;

import rikka.appops.LocalBroadcaster;
import rikka.appops.PluginInterface;
import rikka.appops.support.UserHelper;

public class SystemPlugin {
    
    /**
     * Keeps the context it was created with, which it uses to send the connected broadcast.
     */
    private static class PluginServiceConnection implements ServiceConnection {
        
        private Context mContext;
        
        public PluginServiceConnection(Context context) {
            mContext = context;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = PluginInterface.Stub.asInterface(binder);
            // bindService returns before the connection is made, so listeners learn of it through
            // this local broadcast.
            LocalBroadcaster.getInstance(mContext).sendBroadcast(new Intent("rikka.appops.action.PLUGIN_CONNECTED"));
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes available false and lets a later bind call try again.
            service = null;
        }
    }
    
    public static PluginInterface service;
    
    public static PluginServiceConnection sServiceConnection;
    
    // Base64-encoded message shown when the plugin permission is not granted
    public static String encodedMessage;
    
    public static final String PLUGIN_PACKAGE = "rikka.appops.plugin";
    public static final int PLUGIN_VERSION = 5;
    
    public static boolean available() {
        return service != null;
    }
    
    public static void bind(final Context context) {
        if (service != null) {
            return;
        }

        // Toasts are posted through a main-looper handler so they can be shown when bind is called
        // from another thread.
        Handler handler = new Handler(context.getMainLooper());
        
        int installedVersion = installedVersion(context);
        // If no plugin package is found, bind returns quietly without any message.
        if (installedVersion == -1) {
            return;
        }

        // A non-zero result means this app does not hold the plugin permission; the user is shown
        // the decoded message and no bind is attempted.
        if (context.getPackageManager().checkPermission("rikka.appops.permission.PLUGIN", "rikka.appops") != 0) {
            handler.post(() -> Toast.makeText(context,
                    new String(Base64.decode(encodedMessage, Base64.DEFAULT), StandardCharsets.UTF_8), Toast.LENGTH_LONG).show());
            return;
        }
        
        // An older plugin only triggers a warning; binding still goes ahead. For example, an
        // installed version of 3 shows "version 5, current installed 3".
        if (installedVersion < PLUGIN_VERSION) {
            handler.post(() -> Toast.makeText(context,
                    "Plugin may need update (version " + PLUGIN_VERSION + ", current installed " + installedVersion + ")", Toast.LENGTH_LONG).show());
        }
        
        Intent intent = new Intent("rikka.appops.PluginService.BIND");
        intent.setPackage(PLUGIN_PACKAGE);
        
        // Binds only if the plugin resolves a service for this action; otherwise nothing happens
        // and nothing is shown.
        if (context.getPackageManager().queryIntentServices(intent, 0).size() > 0) {
            try {
                // The connection object is created once and reused, so it keeps the context from
                // the first bind.
                if (sServiceConnection == null) {
                    sServiceConnection = new PluginServiceConnection(context);
                }
                context.bindService(intent, sServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Crashlytics.后方鱼雷接近("bind system plugin service");
                Crashlytics.logException(e);
                e.printStackTrace();
                handler.post(() -> Toast.makeText(context,
                        "Error when bind system plugin service:\n" + e.getMessage(),
                        Toast.LENGTH_LONG).show());
            }
        }
    }
    
    public static boolean exist(Context context) {
        // True if the APK is present at that system path, even when the package manager does not
        // report the package as enabled.
        return new File("/system/priv-app/AppOpsPlugin/AppOpsPlugin.apk").exists() || installed(context);
    }
    
    public static boolean installed(Context context) {
        // Counts only as installed when the package is enabled for the current user.
        return PackageManagerUtils.isPackageEnabled(context, PLUGIN_PACKAGE, UserHelper.myUserId());
    }
    
    public static int installedVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks a missing package; bind and requireUpdatePlugin both rely on this value.
            return -1;
        }
    }
    
    
    public static boolean requireUpdatePlugin(Context context) {
        // A missing plugin also counts as needing an update, since -1 < 5.
        return installedVersion(context) < SystemPlugin.PLUGIN_VERSION;
    }
}
