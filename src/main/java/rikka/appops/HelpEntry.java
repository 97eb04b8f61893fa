/*
 * Help article model whose annotated fields are filled by Gson from the serialized names, with
 * launchCustomTab opening the content value as a web page. The method builds a Custom Tabs VIEW
 * intent by hand: a colour scheme from the configuration's night bit, a visible title, instant
 * apps enabled and an Accept-Language header from the device locales. If no activity can handle
 * the intent, the static fallbackListener is called instead when one is set.
 */
package rikka.appops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

public final class HelpEntry {

    /**
     * Static, so one listener is shared by every entry and the last assignment applies to all
     * launches.
     */
    public static FallbackLauncher fallbackListener;

    @SerializedName("title")
    public TextValue title;
    @SerializedName("summary")
    public TextValue summary;
    @SerializedName("content")
    public TextValue content;
    @SerializedName("id")
    public String entryId;
    @SerializedName("hide_from_list")
    public boolean hideFromList;
    public int position;

    @Override
    public final String toString() {
        return "HelpEntity{id='" + entryId + "'}";
    }

    /**
     * content must be non-null, and its value is parsed as the URI to open.
     */
    public final void launchCustomTab(Context context) {
        Uri uri = Uri.parse(this.content.getValue());
        boolean dark = (context.getResources().getConfiguration().uiMode & 0x20) > 0;
        // A set night bit gives scheme 2, and any other uiMode gives 1.
        int colorScheme = dark ? 2 : 1;

        Intent intent = new Intent("android.intent.action.VIEW");
        if (colorScheme < 0 || colorScheme > 2) {
            throw new IllegalArgumentException("Invalid value for the colorScheme argument");
        }
        intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", colorScheme);
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        Uri.Builder uriBuilder = uri.buildUpon();
        // The session key is added with a null binder so the intent carries it even without a
        // connected browser session, since Custom Tabs browsers look for this key.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle session = new Bundle();
            BundleCompat.putBinder(session, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(session);
        }

        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new Bundle());
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        // The tags come from the adjusted default locale list, for example "en-US,fr-FR"; the
        // header is set only when that string is non-empty and no Accept-Language entry is already
        // present.
        String acceptLanguage = LocaleList.getAdjustedDefault().toLanguageTags();
        if (!TextUtils.isEmpty(acceptLanguage)) {
            Bundle headers;
            if (intent.hasExtra("com.android.browser.headers")) {
                headers = intent.getBundleExtra("com.android.browser.headers");
            } else {
                headers = new Bundle();
            }
            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", acceptLanguage);
                intent.putExtra("com.android.browser.headers", headers);
            }
        }
        Uri target = uriBuilder.build();
        intent.setData(target);
        boolean launched = true;

        try {
            // Only ActivityNotFoundException is caught; any other failure from startActivity
            // reaches the caller.
            ContextCompat.startActivity(context, intent, null);
        } catch (ActivityNotFoundException unused) {
            launched = false;
        }
        if (!launched) {
            // With no fallbackListener registered, a missing browser leaves the tap with no
            // effect.
            if (fallbackListener != null) {
                fallbackListener.launchFallback(context, this);
            }
        }
    }


    public interface FallbackLauncher {
        void launchFallback(Context context, HelpEntry entity);
    }
}
