package rikka.appops.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import rikka.appops.Ak;
import rikka.appops.EE;
import rikka.appops.ZA;
import rikka.appops.ah;
import rikka.appops.zs;

@Keep
public class LatestVersionInfo {

    private static final String DEFAULT_URL = Ak.一滩(59);

    @Keep
    public static class Download {
        public String url;
    }

    public String name;
    public int code;
    public EE text;
    @ah("download_button")
    public EE downloadButton;
    @ah("ignore_button")
    public EE ignoreButton;
    public boolean ignoreable;
    public Download download;

    public boolean ignore_google_play;

    /**
     * Unless ignore_google_play is set, the first intent is used whenever ZA.一滩 returns true for
     * the package manager. Otherwise the download url is used, with a fixed fallback when download
     * or its url is null.
     */
    public void startActivity(Context context) {
        if (!ignore_google_play && ZA.一滩(context.getPackageManager())) {
            Intent intent = new Intent(Ak.一滩(55), Uri.parse(Ak.一滩(56)));
            zs.咚咚咚咚咚(context, intent);
        } else {
            Uri uri = null;
            if (download != null && download.url != null) {
                uri = Uri.parse(download.url);
            }
            if (uri == null) {
                uri = Uri.parse(Ak.一滩(57));
            }
            Intent intent = new Intent(Ak.一滩(58), uri);
            zs.咚咚咚咚咚(context, intent);
        }
    }
}
