package rikka.appops;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public final class CallbackHolder implements ThemedMarker, ModelProvider, NavigationView.a, Preference.e, ContentCallback {
    public final Object wrapped;

    public CallbackHolder(Object wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Turns content committed by the IME into a ClipData payload for the wrapped view. Returns
     * true only when the view leaves nothing unconsumed.
     */
    public final boolean onCommitContent(InputContentCompat inputContentCompat, int i, Bundle bundle) {
        View view = (View) wrapped;
        // On API 25+, flag bit 1 asks for a read grant first; if that fails, the commit is
        // rejected.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                inputContentCompat.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo cast = InputContentInfoHelper.cast(inputContentCompat.impl.getInfo());
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied so adding the extra leaves it unchanged.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", cast);
        }
        InputContentCompat.InputContentInfoInterface inputContentInfoInterface = inputContentCompat.impl;
        ClipData clipData = new ClipData(inputContentInfoInterface.getDescription(), new ClipData.Item(inputContentInfoInterface.getContentUri()));
        vn.b builder = Build.VERSION.SDK_INT >= 31 ? new vn.a(clipData, 2) : new vn.c(clipData, 2);
        builder.没收桌子(inputContentInfoInterface.getLinkUri());
        builder.尾巴捏捏(bundle);
        return ViewTags.performReceiveContent(view, builder.点燃尾巴()) == null;
    }

    /**
     * Parses "usage_monitor_filter" as comma-separated "userId:packageName" pairs, e.g.
     * "0:a.b,10:c.d" gives two observers. Pairs not splitting into exactly two parts are skipped.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        UsageMonitorPreferenceFragment fragment = (UsageMonitorPreferenceFragment) wrapped;
        int i = UsageMonitorPreferenceFragment.REQUEST_CODE_NONE;
        ArrayList filters = new ArrayList();
        try {
            String filterStrs = Prefs.get().getString("usage_monitor_filter", null);
            if (filterStrs == null) {
                filterStrs = "";
            }
            for (String s : (List<String>) StringUtils.split(filterStrs, new char[]{','})) {
                List<String> spStr = StringUtils.split(s, new char[]{':'});
                if (spStr.size() == 2) {
                    String packageName = spStr.get(1);
                    int userId = Integer.parseInt(spStr.get(0));
                    filters.add(new UsageObserver(userId, packageName));
                }
            }
        } catch (Exception ignored) {
        }
        FilterDialog dialog = new FilterDialog(filters);
        dialog.w(fragment.没收尾巴(), "ClipboardMonitorFilterDialogFragment");
        return true;
    }

    @Override
    public final Object getModel() {
        PurchaseDialog dialog = (PurchaseDialog) wrapped;
        int j = PurchaseDialog.DEFAULT_VALUE;
        // This throws NullPointerException if wrapped is null, before the model lookup.
        dialog.getClass();
        return (BillingViewModel) ViewModelAccessor.get(dialog).getValue();
    }
}
