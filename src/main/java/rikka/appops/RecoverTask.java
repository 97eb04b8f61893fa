/*
 * Replays the stored modes for one package by calling setMode2 once per pair, in list order. The
 * target SDK, permissions, system flag, silent flag and callback arguments are accepted but not
 * kept.
 */
package rikka.appops;

import android.util.Log;

import java.util.List;

import kotlin.Pair;

/**
 * Sets the recorded (op, mode) pairs of one app again through the privileged service.
 */
public final class RecoverTask implements Runnable {

    public final int uid;
    public final String packageName;
    public final List<Pair<Integer, Integer>> modes;

    public RecoverTask(int uid, String packageName, List<Pair<Integer, Integer>> modes, int targetSdkVersion,
            String[] requestedPermissions, boolean isSystem, boolean silent, Object callback) {
        this.uid = uid;
        this.packageName = packageName;
        this.modes = modes;
    }

    @Override
    public void run() {
        for (Pair<Integer, Integer> mode : modes) {
            try {
                AppOpsServiceProxy.setMode2(mode.getFirst(), uid, packageName, mode.getSecond());
            } catch (Throwable e) {
                Log.w("AutoRecovery", "setMode " + packageName, e);
            }
        }
    }
}
