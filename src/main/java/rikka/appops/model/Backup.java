package rikka.appops.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rikka.appops.Eg;
import rikka.appops.Fg;
import rikka.appops.N;
import rikka.appops.Zg;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.g;

@Keep
public class Backup implements Parcelable {

    public static final Eg GSON;
    /**
     * Written into every new instance. A Backup read from a parcel keeps the version it was
     * written with.
     */
    private static final int VERSION = 2;

    static {
        Fg builder = new Fg();
        builder.一滩(OpsTemplate.OpEntry.class, OpsTemplate.OpEntry.TYPE_ADAPTER);
        builder.咚咚咚咚咚();
        GSON = builder.一滩();
    }

    public static Backup createEmpty() {
        Backup backup = new Backup();
        // Arrays.asList returns a fixed-size list backed by the array, so entries cannot be added
        // to or removed from this opNames.
        backup.opNames = Arrays.asList(AppOpsManagerCompat.左舷鱼雷接近);
        backup.ops = new ArrayList<>();
        backup.fallbackName = new ArrayList<>();
        backup.templates = new ArrayList<>();
        return backup;
    }

    @Zg
    private int version = VERSION;

    @Zg
    private List<String> opNames;

    @Zg
    private List<AppOpsManagerCompat.a> ops;

    @Zg
    private List<String> fallbackName;

    @Zg
    private List<OpsTemplate> templates;

    private List<N<Integer, ArrayList<String>>> installedPackages;

    private Backup() {
    }

    /**
     * Rewrites each op index from this backup's opNames to the index AppOpsManagerCompat.不可以 gives
     * for the same name. It drops entries mapped to -1 or whose mode has no name, and packages
     * left with no entries. Returns false without changes when ops and fallbackName differ in
     * size. Any exception also returns false, and changes already made are kept.
     */
    public boolean convent() {
        if (ops.size() != fallbackName.size()) {
            return false;
        }

        try {
            // iterate over a copy, entries are removed from ops inside the loop
            List<AppOpsManagerCompat.a> packageOpsList = new ArrayList<>(ops);

            for (AppOpsManagerCompat.a packageOps : packageOpsList) {
                String pkgName = packageOps.咚咚咚咚咚();

                // system packages are dropped from the backup
                if ("android".equals(pkgName) || "media".equals(pkgName)
                        || "audioserver".equals(pkgName) || "cameraserver".equals(pkgName)) {
                    ops.remove(packageOps);
                    continue;
                }

                // need to create a copy at first
                List<AppOpsManagerCompat.OpEntry> opEntries = new ArrayList<>(packageOps.一滩());
                // then can clear
                packageOps.一滩().clear();

                for (AppOpsManagerCompat.OpEntry op : opEntries) {
                    // An op index past the end of opNames throws here and makes the whole call
                    // return false.
                    int converted = AppOpsManagerCompat.不可以(opNames.get(op.getOp()));
                    String opName = AppOpsManagerCompat.咚咚咚咚咚(op.getMode());

                    if (converted != -1 && opName != null) {
                        packageOps.一滩().add(new AppOpsManagerCompat.OpEntry(converted, op.getMode()));
                    }
                }

                g.不可以(packageOps);

                if (packageOps.一滩().isEmpty()) {
                    ops.remove(packageOps);
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<String> getFallbackName() {
        return fallbackName;
    }

    public List<N<Integer, ArrayList<String>>> getInstalledPackages() {
        return installedPackages;
    }

    public List<String> getOpNames() {
        return opNames;
    }

    public List<AppOpsManagerCompat.a> getOps() {
        return ops;
    }

    public List<OpsTemplate> getTemplates() {
        return templates;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Throws NullPointerException if installedPackages was never set. A user id is added once per
     * matching entry, so duplicates in one list repeat it.
     */
    public List<Integer> installed(String packageName) {
        List<Integer> userIds = new ArrayList<>();
        for (N<Integer, ArrayList<String>> user : installedPackages) {
            for (String pkg : user.咚咚咚咚咚) {
                if (pkg.equals(packageName)) {
                    userIds.add(user.一滩);
                }
            }
        }
        return userIds;
    }

    public void setInstalledPackages(List<N<Integer, ArrayList<String>>> installedPackages) {
        this.installedPackages = installedPackages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match Backup(Parcel). templates and installedPackages are not written,
        // so they are null in a copy read back.
        dest.writeInt(this.version);
        dest.writeStringList(this.opNames);
        dest.writeTypedList(this.ops);
        dest.writeStringList(this.fallbackName);
    }

    protected Backup(Parcel in) {
        this.version = in.readInt();
        this.opNames = in.createStringArrayList();
        this.ops = in.createTypedArrayList(AppOpsManagerCompat.a.CREATOR);
        this.fallbackName = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Backup> CREATOR = new Parcelable.Creator<Backup>() {
        @Override
        public Backup createFromParcel(Parcel source) {
            return new Backup(source);
        }

        @Override
        public Backup[] newArray(int size) {
            return new Backup[size];
        }
    };
}
