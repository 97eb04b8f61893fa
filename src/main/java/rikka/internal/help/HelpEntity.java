/*
 * Describes one help entry and opens its content as a Uri through XE.一滩. When that call returns
 * false, the entry is reported to a single handler shared by every entity.
 */
package rikka.internal.help;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Keep;

import rikka.appops.EE;
import rikka.appops.XE;
import rikka.appops.ah;

@Keep
public class HelpEntity {

    /**
     * This field is static, so setLaunchFailedHandler replaces the handler for every entity, and
     * passing null turns reporting off.
     */
    private static LaunchFailedHandler sLaunchFailedHandler;

    public interface LaunchFailedHandler {

        void onLaunchFailed(Context context, HelpEntity entity);
    }

    public static void setLaunchFailedHandler(LaunchFailedHandler launchFailedHandler) {
        sLaunchFailedHandler = launchFailedHandler;
    }

    public String id;
    public EE title;
    public EE summary;
    public EE content;
    public int order;

    @ah("hide_from_list")
    public boolean hideFromList;

    public void startActivity(Context context) {
        boolean success = XE.一滩(context, Uri.parse(content.一滩()));

        if (!success && sLaunchFailedHandler != null) {
            sLaunchFailedHandler.onLaunchFailed(context, this);
        }
    }

    @Override
    public String toString() {
        return "HelpEntity{" +
                "id='" + id + '\'' +
                '}';
    }
}
