/*
 * Groups one user's package with its display label and op entries. The list is stored as given
 * without copying, and packageInfo stays null until it is assigned after construction.
 */
package rikka.appops;

import android.content.pm.PackageInfo;

import java.util.List;

import rikka.appops.app.OpEntryCompat;

public final class PackageOpsHolder {

  public final int userId;
  public final String packageName;
  public final String label;
  public final List<OpEntryCompat> ops;
  public PackageInfo packageInfo;

  public PackageOpsHolder(int userId, String packageName, String label, List<? extends OpEntryCompat> ops) {
    this.userId = userId;
    this.packageName = packageName;
    this.label = label;
    this.ops = (List<OpEntryCompat>) ops;
  }

  @Override
  public final String toString() {
    // Example: user 0, package p, label L and ops [a] print as "0:p (L) [a]".
    return this.userId + ":" + this.packageName + " (" + this.label + ") " + this.ops;
  }
}
