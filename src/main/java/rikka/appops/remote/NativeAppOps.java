/*
 * Static native methods that AppOpsRemoteService calls once its static block has loaded the appops
 * library.
 */
package rikka.appops.remote;

import rikka.appops.UsedByNative;

@UsedByNative
class NativeAppOps {
    public static native String a0(int i);

    public static native boolean a1(int i);

    public static native void a2(int i, Object obj, Object obj2, long j);

    public NativeAppOps() {
    }

}
