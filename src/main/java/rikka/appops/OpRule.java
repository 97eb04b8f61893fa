/*
 * Describes a rule for one package: a code, a mode, an allowed flag and the op ids it covers. It
 * caches the first of those ids and can find the latest recorded time among the covered ops.
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

public final class OpRule {

  public final int code;
  public final int firstOpId;
  public final String packageName;
  public final List<Integer> opIds;
  public final int mode;
  public final boolean allowed;

  public OpRule() {
    // throw null raises NullPointerException, so instances come only from the full constructor.
    throw null;
  }

  public OpRule(int code, String packageName, int mode, List<Integer> opIds, boolean allowed) {
    this.code = code;
    this.packageName = packageName;
    this.mode = mode;
    this.opIds = opIds;
    this.allowed = allowed;

    // An empty id list falls back to PermissionOps.DEFAULT_ID.
    firstOpId = opIds.isEmpty() ? PermissionOps.DEFAULT_ID : opIds.get(0);
  }

  public long latestTime(PackageOps ops) {
    // Ops missing from the package are skipped; with none found, the result stays 0.
    long latestTime = 0;
    for (int opId : opIds) {
      OpEntryCompat entry = ops.getOp(opId);
      if (entry != null && latestTime < entry.time) {
        latestTime = entry.time;
      }
    }

    return latestTime;
  }

  public static final class Builder {
    public static OpRule create(int code, String packageName, int mode, ArrayList<Integer> opIds) {
      return new OpRule(code, packageName, mode, opIds, true);
    }
  }
}
