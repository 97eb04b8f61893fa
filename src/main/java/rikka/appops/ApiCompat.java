/*
 * Static pass-throughs let callers set a ContentInfo builder's extras, read a ContentInfo's flags,
 * and read a PackageInfo's attributions. Each one is a single platform call or field read, with
 * nothing added.
 */
package rikka.appops;

import android.content.pm.Attribution;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ContentInfo;

public final class ApiCompat {

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static Attribution[] getAttributions(PackageInfo packageInfo) {
        return packageInfo.attributions;
    }

    public static int getFlags(ContentInfo contentInfo) {
        return contentInfo.getFlags();
    }
}
