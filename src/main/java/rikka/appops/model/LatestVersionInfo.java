package rikka.appops.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import rikka.appops.Ak;
import rikka.appops.DeviceCheck;
import rikka.appops.TextValue;

@Keep
public class LatestVersionInfo {

    private static final String DEFAULT_URL = Ak.一滩(59);

    @Keep
    public static class Download {
        public String url;
    }

    public String name;
    public int code;
    public TextValue text;
    @SerializedName("download_button")
    public TextValue downloadButton;
    @SerializedName("ignore_button")
    public TextValue ignoreButton;
    public boolean ignoreable;
    public Download download;

    public boolean ignore_google_play;

    /**
     * Unless ignore_google_play is set, the first intent is used whenever the Play Store can be
     * used. Otherwise the download url is used, with a fixed fallback when download
     * or its url is null.
     */
    public void startActivity(Context context) {
        if (!ignore_google_play && DeviceCheck.canUsePlayStore(context)) {
            Intent intent = new Intent(Ak.一滩(55), Uri.parse(Ak.一滩(56)));
            context.startActivity(intent);
        } else {
            Uri uri = null;
            if (download != null && download.url != null) {
                uri = Uri.parse(download.url);
            }
            if (uri == null) {
                uri = Uri.parse(Ak.一滩(57));
            }
            Intent intent = new Intent(Ak.一滩(58), uri);
            context.startActivity(intent);
        }
    }
}
