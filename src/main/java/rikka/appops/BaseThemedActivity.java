/*
 * Base activity that pins a locale and a theme key when it is created, and recreates itself if
 * either has changed by the time it resumes. attachBaseContext copies the app-wide
 * LocaleHolder.appLocale into this activity's lazily created holder and builds the base context
 * with that locale. onCreate then uses the same locale for layout direction, sets the title, syncs
 * the light status and navigation bar flags with the theme, and records getThemeKey(). onResume
 * compares both snapshots against the current values. Subclasses hook in through getThemeKey and
 * applyTheme, which here return null and do nothing.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

public class BaseThemedActivity extends AppCompatActivity {
    /**
     * One holder per activity, created on first getValue() by LocaleHolderProvider.
     */
    public final Lazy localeHolder = LazyKt.lazy(LocaleHolderProvider.INSTANCE);
    public String savedThemeName;

    @Override
    public final void attachBaseContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        LocaleHolder localeHolder = (LocaleHolder) this.localeHolder.getValue();
        // appLocale is the shared current value, while the holder's locale is this activity's
        // snapshot that onResume compares against, so the copy must happen here, before the base
        // context exists.
        Locale locale = LocaleHolder.appLocale;
        localeHolder.locale = locale;
        configuration.setLocale(locale);
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    @Override
    public final void onApplyThemeResource(Resources.Theme theme, int i, boolean z) {
        // A top-level activity forces the style over its theme. An embedded one starts from its
        // parent's theme and adds the style without overriding attributes already set; a failure
        // to copy the parent theme is ignored.
        if (getParent() == null) {
            theme.applyStyle(i, true);
        } else {
            try {
                theme.setTo(getParent().getTheme());
            } catch (Exception unused) {
            }
            theme.applyStyle(i, false);
        }
        applyTheme(theme, false);
        // The superclass receives R.style.ThemeOverlay instead of i, so that overlay is applied
        // last, on top of both the requested style and whatever applyTheme added.
        super.onApplyThemeResource(theme, R.style.ThemeOverlay, z);
    }

    @Override
    public void onCreate(Bundle bundle) {
        LocaleHolder localeHolder = (LocaleHolder) this.localeHolder.getValue();
        localeHolder.getClass();
        Window window = getWindow();
        Locale locale = localeHolder.locale;
        window.getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(locale));
        int i = 0;
        try {
            // The activity's own label is tried first, then the application's label; 0 means no
            // label resource, and in that case the title is left as it is.
            i = getPackageManager().getActivityInfo(getComponentName(), 128).labelRes;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (i == 0) {
            i = getApplicationInfo().labelRes;
        }
        if (i != 0) {
            setTitle(i);
        }
        // Sync the light status/navigation bar flags with the theme attributes
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        TypedArray statusBarAttributes = obtainStyledAttributes(new int[]{android.R.attr.windowLightStatusBar});
        boolean lightStatusBar = statusBarAttributes.getBoolean(0, false);
        statusBarAttributes.recycle();
        // Sets bit 8192 for a light status bar and clears it otherwise (-8193 is every bit except
        // 8192), keeping all other visibility bits.
        int visibility = lightStatusBar ? systemUiVisibility | 8192 : systemUiVisibility & -8193;
        // The navigation bar attribute is only read on SDK 27 and up; the same set-or-clear
        // pattern applies to bit 16 (-17 clears it).
        if (Build.VERSION.SDK_INT >= 27) {
            TypedArray obtainStyledAttributes = obtainStyledAttributes(new int[]{android.R.attr.windowLightNavigationBar});
            boolean z = obtainStyledAttributes.getBoolean(0, false);
            obtainStyledAttributes.recycle();
            if (z) {
                visibility |= 16;
            } else {
                visibility &= -17;
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        // Recorded before super.onCreate, so onResume can later detect a theme change.
        this.savedThemeName = getThemeKey();
        super.onCreate(bundle);
        Window window2 = getWindow();
        Resources.Theme theme = null;
        // The window, decor view and its context are each null-checked before applyTheme runs with
        // true; onApplyThemeResource calls it with false.
        View decorView = window2 != null ? window2.getDecorView() : null;
        Context context = decorView != null ? decorView.getContext() : null;
        if (context != null) {
            theme = context.getTheme();
        }
        if (theme != null) {
            applyTheme(getWindow().getDecorView().getContext().getTheme(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleHolder localeHolder = (LocaleHolder) this.localeHolder.getValue();
        // Objects.equals treats two nulls as equal, so with the base getThemeKey only a locale
        // change triggers recreate. For example, if appLocale moved from en to fr while paused,
        // recreate runs attachBaseContext again and picks up fr.
        if (!Objects.equals(LocaleHolder.appLocale, localeHolder.locale) || !Objects.equals(this.savedThemeName, getThemeKey())) {
            recreate();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Subclasses return a key identifying their current theme; any change between onCreate and
     * onResume causes a recreate.
     */
    public String getThemeKey() {
        return null;
    }

    /**
     * The boolean is false when called while the theme resource is applied and true after
     * onCreate.
     */
    public void applyTheme(Resources.Theme theme, boolean z) {
    }
}
