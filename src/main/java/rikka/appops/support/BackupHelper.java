/*
 * Backs up and restores per-app op settings. It turns a Backup object into JSON with Gson,
 * Base64-encodes it to a content Uri, and reads it back, attaching the package names now installed
 * for each user. getRestoreList pairs each backed-up package with the users that have it
 * installed. createBuilder sets a shared notification builder that getNotification then reuses for
 * progress updates, so createBuilder must be called first.
 */
package rikka.appops.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rikka.appops.AppEntry;
import rikka.appops.OpEntry;
import rikka.appops.PackageOps;
import rikka.appops.R;
import rikka.appops.UserHandles;
import rikka.appops.ViewUtils;
import rikka.appops.model.Backup;

public class BackupHelper {

    /**
     * Shared by every progress update; each getNotification call changes this one builder.
     */
    public static Notification.Builder sBuilder;

    /**
     * Produces an ongoing, minimum-importance notification. On API 26+ the channel is registered
     * first, because the builder is bound to it by id; older releases use the priority instead.
     */
    public static void createBuilder(Context context, boolean backup) {
        sBuilder = new Notification.Builder(context)
                .setContentTitle(backup ? "Creating backup file" : "Restoring backup")
                .setSmallIcon(R.drawable.ic_notification)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setColor(context.getColor(R.color.colorAccent))
                .setOngoing(true)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "background_action_channel", context.getString(R.string.worker_service_notification_channel_label), NotificationManager.IMPORTANCE_MIN));
            sBuilder.setChannelId("background_action_channel");
        } else {
            sBuilder.setPriority(Notification.PRIORITY_MIN);
        }
    }

    /**
     * Lists each user's installed packages except four named system packages, so a package
     * installed for two users appears twice, once per user id.
     */
    public static List<AppEntry> getApps(Context context) {
        List<AppEntry> apps = new ArrayList<>();

        List<OpEntry> users = ViewUtils.getUsers();
        for (OpEntry userInfo : users) {
            List<PackageInfo> installedPackages = ViewUtils.getInstalledPackages(0, userInfo.id, true);

            for (PackageInfo pi : installedPackages) {
                if ("android".equals(pi.packageName) || "media".equals(pi.packageName)
                        || "audioserver".equals(pi.packageName) || "cameraserver".equals(pi.packageName)) {
                    continue;
                }

                AppEntry info = new AppEntry(userInfo.id, UserHandles.toUserHandle(userInfo.id), pi, pi.applicationInfo.loadLabel(context.getPackageManager()).toString());

                apps.add(info);
            }
        }

        return apps;
    }

    /**
     * Any failure in reading, Base64 decoding or JSON parsing is printed and turned into a null
     * result, as is a null stream.
     */
    public static Backup getBackupFromUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            // Lines are joined without separators, which drops the line breaks that Base64.DEFAULT
            // inserts on write; the decoder needs only the Base64 characters.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            inputStream.close();
            reader.close();

            String decodedJson = new String(Base64.decode(builder.toString(), 0), "UTF-8");

            Backup backup = Backup.GSON.fromJson(decodedJson, Backup.class);
            // Replaces the stored package lists with this device's current ones, so the restore
            // targets reflect where the backup is being restored.
            backup.setInstalledPackages(getInstalledPackages(context));
            return backup;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Produces one (user id, package names) pair per user.
     */
    public static List<Pair<Integer, ArrayList<String>>> getInstalledPackages(Context context) {
        List<Pair<Integer, ArrayList<String>>> fullInstalledPackages = new ArrayList<>();

        List<OpEntry> users = ViewUtils.getUsers();
        for (OpEntry userInfo : users) {
            Pair<Integer, ArrayList<String>> pair = new Pair<>(userInfo.id, new ArrayList<>());

            // Unlike getApps, no package names are excluded here.
            List<PackageInfo> packageInfos = ViewUtils.getInstalledPackages(0, userInfo.id, true);
            for (PackageInfo pi : packageInfos) {
                pair.second.add(pi.packageName);
            }

            fullInstalledPackages.add(pair);
        }

        return fullInstalledPackages;
    }

    /**
     * Shows the progress as "progress / max", for example "3 / 10", with a determinate bar.
     */
    public static Notification getNotification(int progress, int max) {
        return sBuilder
                .setContentText(progress + " / " + max)
                .setProgress(max, progress, false)
                .build();
    }

    /**
     * For each backed-up package, collects every user id whose installed list contains its name. A
     * package installed for users 0 and 10 yields (ops, [0, 10]), and one installed for no user is
     * dropped.
     */
    public static List<Pair<PackageOps, ArrayList<Integer>>> getRestoreList(Backup backup) {
        List<Pair<PackageOps, ArrayList<Integer>>> list = new ArrayList<>();

        for (PackageOps ops : backup.getOps()) {
            Pair<PackageOps, ArrayList<Integer>> pair = new Pair<>(ops, new ArrayList<>());
            for (Pair<Integer, ArrayList<String>> installedPackages : backup.getInstalledPackages()) {
                if (installedPackages.second.contains(ops.getPackageName())) {
                    pair.second.add(installedPackages.first);
                }
            }
            if (!pair.second.isEmpty()) {
                list.add(pair);
            }
        }

        return list;
    }

    /**
     * Writes the Base64 text of the Gson JSON. Any failure, a null stream included, is rethrown
     * unchanged through sneakyThrow, so callers see the original exception without a declared
     * checked type.
     */
    public static void writeBackupToUri(ContentResolver resolver, Uri uri, Backup backup) {
        try {
            String json = Backup.GSON.toJson(backup);
            byte[] encodedJson = Base64.encode(json.getBytes(), Base64.DEFAULT);

            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new FileNotFoundException("open stream failed");
            } else {
                try {
                    outputStream.write(encodedJson);
                } finally {
                    outputStream.close();
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns normally; the throw only lets the catch block end without
            // a return value.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable leaves with its own type, checked
        // or not.
        throw (T) thrown;
    }

}
