package android.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppOpsManager {
    /**
     * A key for getting the historical ops.
     */
    public static String KEY_HISTORICAL_OPS;
    /**
     * Neither this nor KEY_HISTORICAL_OPS is final or initialized here, so this reads 0 and the
     * key reads null until something assigns them.
     */
    public static int OP_FLAGS_ALL;
    
    /**
     * Retrieve the operation state of the given package.
     *
     * @param ops The set of operations you are interested in.
     * @return Returns a list of PackageOps.
     */
    public List<PackageOps> getOpsForPackage(int uid, String packageName,
            int[] ops) {
        throw new UnsupportedOperationException("STUB");
    }
    
    public static class PackageOps {
        /**
         * Parcel finds the creator through a public static field with exactly this name, so it
         * must not be renamed.
         */
        public static final Parcelable.Creator<PackageOps> CREATOR
                = new Parcelable.Creator<PackageOps>() {
            @Override
            public PackageOps createFromParcel(Parcel in) {
                throw new UnsupportedOperationException();
            }
            
            @Override
            public PackageOps[] newArray(int size) {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static class OpEntry {
        /**
         * Returns the timestamp of the last rejected application of this operation.
         */
        public long getRejectTime() {
            throw new UnsupportedOperationException();
        }

        public long getTime() { throw new UnsupportedOperationException(); }
    }
}
