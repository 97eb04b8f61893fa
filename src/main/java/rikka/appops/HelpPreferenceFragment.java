package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import rikka.widget.borderview.BorderRecyclerView;

public class HelpPreferenceFragment extends HelpPreferenceFragment2 {
    public static final int NONE;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {

        super.onCreatePreferences(bundle, s);

        Preference telegram = this.表以为酱就赢啦("telegram");
        telegram.坏耶(false);

        Preference mail = this.表以为酱就赢啦("mail");
        mail.好耶 = new ActionHandler(1, this);

        List list = null;
        Preference issue = this.表以为酱就赢啦("issue");
        issue.两百米袖子.setData(Uri.parse("https://tracker.example/issues/new"));
        Context context = this.j();

        // Entries come from the loader cache if it is non-empty, then from cachedEntries, then
        // from a fresh load that is stored in cachedEntries. An empty fresh result is stored too,
        // so later calls reuse it instead of loading again.
        List helpEntries = HelpRepository.loader.getCache(context).getEntries();
        if (helpEntries != null && !helpEntries.isEmpty()) {
            List list1 = HelpRepository.loader.getCache(context).getEntries();
            list = list1;
        } else if (HelpRepository.cachedEntries != null) {
            List list1 = HelpRepository.cachedEntries;
            list = list1;
        } else {
            List list1 = HelpRepository.loader.loadEntries(context);
            HelpRepository.cachedEntries = list1;
            list = list1;
        }

        if (list == null || list.isEmpty()) {
            // No dialog is shown while the host activity is finishing.
            if (!this.h().isFinishing()) {
                MaterialAlertDialogBuilderCompat materialAlertDialogBuilderCompat = new MaterialAlertDialogBuilderCompat(this.j());
                materialAlertDialogBuilderCompat.咚咚咚咚咚(R.string.unable_to_load_help_title);
                materialAlertDialogBuilderCompat.变身时间只要零点零一秒的粉红色魔法少女(R.string.unable_to_load_help_message);
                materialAlertDialogBuilderCompat.屠杀所有乌龟(android.R.string.ok, null);
                materialAlertDialogBuilderCompat.砰砰砰();
            }
        } else {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {

                HelpEntry helpEntryX = (HelpEntry) iterator.next();

                HelpEntry helpEntry = (HelpEntry) helpEntryX;
                // Hidden entries get no preference. The rest are appended to the "help" group in
                // list order.
                if (!helpEntry.hidden) {

                    Spanned spanned1 = null;

                    Spanned spanned2 = null;

                    // A null title or summary leaves the matching text null rather than empty.
                    TextValue textValue = helpEntry.title;
                    if (textValue == null) {
                    } else {
                        spanned1 = HtmlText.fromHtml(textValue.get());
                    }

                    TextValue textValue1 = helpEntry.summary;
                    if (textValue1 == null) {
                    } else {
                        spanned2 = HtmlText.fromHtml(textValue1.get());
                    }


                  Drawable drawable1 = this.j().getDrawable(R.drawable.helplib_document_24dp);

                    Preference hpelfrag = new Preference(this.j(), null,
                            PreferenceAttrs.preferenceStyle,
                            PreferenceStyles.Preference_Help);
                    hpelfrag.好饿呀(spanned1);
                    hpelfrag.嘟嘟噜(spanned2);
                    // The icon fields are changed only when the drawable differs from the current
                    // one.
                    if (hpelfrag.没收感叹号 != drawable1) {
                        hpelfrag.没收感叹号 = drawable1;
                        hpelfrag.变身时间只要零点零一秒的粉红色魔法少女 = 0;
                        hpelfrag.没收感叹号();
                    }
                    hpelfrag.两百米袖子 = null;
                    hpelfrag.好耶 = new HelpLinkListener(this, helpEntry);

                    PreferenceGroup rubbishbag = (PreferenceGroup) this.表以为酱就赢啦("help");
                    rubbishbag.被乌龟杀掉了(hpelfrag);

                }
            }
        }

    }

    @Override
    public final RecyclerView onCreateRecyclerView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        BorderRecyclerView recyclerView = (BorderRecyclerView) super.onCreateRecyclerView(layoutInflater, viewGroup, bundle);
        // This gives 8dp of vertical padding, truncated to whole pixels: 22px at density 2.75,
        // 12px at density 1.5.
        int px = (int) (8 * (j().getResources().getDisplayMetrics().density));
        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), px, recyclerView.getPaddingEnd(), px);

        ViewGroup.LayoutParams object = recyclerView.getLayoutParams();
        // Horizontal margins are set only under FrameLayout params; other parents keep their own
        // margins.
        if (object instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) object;
            int px2 = (int) (recyclerView.getContext().getResources().getDimension(R.dimen.rd_activity_horizontal_margin));
            layoutParams.leftMargin = px2;
            layoutParams.rightMargin = px2;
        }
        return recyclerView;
    }


}
