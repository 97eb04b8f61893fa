/*
 * Holds a backup of per-package op modes plus templates, serialized to JSON through GSON and
 * passed between components as a Parcelable. ops and fallbackName are index-aligned lists, and
 * convent removes from both at the same index to keep each fallback name paired with its package.
 * Op indices stored in ops refer to positions in this backup's own opNames, and convent maps them
 * onto the indices AppOpsUtils gives now. installedPackages is neither exposed to GSON nor
 * parceled, and it only feeds installed() after setInstalledPackages.
 */
package rikka.appops.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import rikka.appops.AppOpsUtils;
import rikka.appops.PackageOps;
import rikka.appops.app.OpEntryCompat;

@Keep
public class Backup implements Parcelable {

    public static final Gson GSON;
    private static final int VERSION = 2;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(OpsTemplate.OpEntry.class, OpsTemplate.OpEntry.typeAdapter);
        builder.excludeFieldsWithoutExposeAnnotation();
        GSON = builder.create();
    }

    public static Backup createEmpty() {
        Backup backup = new Backup();
        // Arrays.asList gives a fixed-size list backed by AppOpsUtils.opNames, so names cannot be
        // added to or removed from this list.
        backup.opNames = Arrays.asList(AppOpsUtils.opNames);
        backup.ops = new ArrayList<>();
        backup.fallbackName = new ArrayList<>();
        backup.templates = new ArrayList<>();
        return backup;
    }

    @Expose
    private int version = VERSION;

    @Expose
    private List<String> opNames;

    @Expose
    private List<PackageOps> ops;

    @Expose
    private List<String> fallbackName;

    @Expose
    private List<OpsTemplate> templates;

    /**
     * createEmpty and the Parcel constructor both leave this null, and installed() iterates over
     * it, so setInstalledPackages must run before installed() is called.
     */
    private List<Pair<Integer, ArrayList<String>>> installedPackages;

    private Backup() {
    }

    /**
     * Rewrites each op index from this backup's opNames to the index AppOpsUtils.nameToOp gives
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
            List<PackageOps> packageOpsList = new ArrayList<>(ops);

            for (PackageOps packageOps : packageOpsList) {
                String pkgName = packageOps.getPackageName();

                // system packages are dropped from the backup
                if ("android".equals(pkgName) || "media".equals(pkgName)
                        || "audioserver".equals(pkgName) || "cameraserver".equals(pkgName)) {
                    // The entry is removed at the same index in ops and in fallbackName so that
                    // the two lists stay aligned for the packages that follow.
                    int index = ops.indexOf(packageOps);
                    ops.remove(index);
                    fallbackName.remove(index);
                    continue;
                }

                // need to create a copy at first
                List<OpEntryCompat> opEntries = new ArrayList<>(packageOps.getEntries());
                // then can clear
                packageOps.getEntries().clear();

                for (OpEntryCompat op : opEntries) {
                    // op.getOp() indexes the backup's own opNames. For example, an entry with op 5
                    // looks up opNames.get(5) and is re-added under the index nameToOp returns for
                    // that name, with its mode unchanged. An index outside opNames throws, and
                    // convent then returns false.
                    int converted = AppOpsUtils.nameToOp(opNames.get(op.getOp()));
                    String opName = AppOpsUtils.modeToName(op.getMode());

                    if (converted != -1 && opName != null) {
                        packageOps.getEntries().add(new OpEntryCompat(converted, op.getMode()));
                    }
                }

                // The surviving entries are put in ascending order of their converted op index.
                packageOps.getEntries().sort((a, b) -> Integer.compare(a.getOp(), b.getOp()));

                if (packageOps.getEntries().isEmpty()) {
                    int index = ops.indexOf(packageOps);
                    ops.remove(index);
                    fallbackName.remove(index);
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

    public List<Pair<Integer, ArrayList<String>>> getInstalledPackages() {
        return installedPackages;
    }

    public List<String> getOpNames() {
        return opNames;
    }

    public List<PackageOps> getOps() {
        return ops;
    }

    public List<OpsTemplate> getTemplates() {
        return templates;
    }

    public int getVersion() {
        return version;
    }

    /**
     * A user id is added once for each matching name in that user's list, so a list that holds the
     * package twice adds that id twice. A package with no match gives an empty list.
     */
    public List<Integer> installed(String packageName) {
        List<Integer> userIds = new ArrayList<>();
        for (Pair<Integer, ArrayList<String>> user : installedPackages) {
            for (String pkg : user.second) {
                if (pkg.equals(packageName)) {
                    userIds.add(user.first);
                }
            }
        }
        return userIds;
    }

    public void setInstalledPackages(List<Pair<Integer, ArrayList<String>>> installedPackages) {
        this.installedPackages = installedPackages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only version, opNames, ops and fallbackName are written, in the order the Parcel
        // constructor reads them, so templates and installedPackages come back null after a round
        // trip.
        dest.writeInt(this.version);
        dest.writeStringList(this.opNames);
        dest.writeTypedList(this.ops);
        dest.writeStringList(this.fallbackName);
    }

    protected Backup(Parcel in) {
        this.version = in.readInt();
        this.opNames = in.createStringArrayList();
        this.ops = in.createTypedArrayList(PackageOps.CREATOR);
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
