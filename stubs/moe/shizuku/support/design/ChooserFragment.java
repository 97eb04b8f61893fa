// Stand-in for the maker's support library chooser page (moe.shizuku.support.design.ChooserFragment),
// which no registry serves: lists the apps that handle a query intent under a title; the chosen
// app gets the target intent, and the screen closes.
package moe.shizuku.support.design;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.BaseFragment;

public class ChooserFragment extends BaseFragment {
    public static final String EXTRA_ARGUMENTS = "moe.shizuku.support.design.ChooserFragment.extra.ARGUMENTS";

    /** An intent to the chooser activity with the title, the intent to send and the one that finds the apps. */
    public static Intent createChooserIntent(ComponentName chooser, CharSequence title, Intent target, Intent query) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(Intent.EXTRA_TITLE, title);
        arguments.putParcelable(Intent.EXTRA_INTENT, target);
        arguments.putParcelable(Intent.EXTRA_INITIAL_INTENTS, query);
        return new Intent().setComponent(chooser).putExtra(EXTRA_ARGUMENTS, arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        Intent target = arguments.getParcelable(Intent.EXTRA_INTENT);
        Intent query = arguments.getParcelable(Intent.EXTRA_INITIAL_INTENTS);
        PackageManager packageManager = requireContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(query, 0);
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(requireContext());
        title.setId(android.R.id.title);
        title.setText(arguments.getCharSequence(Intent.EXTRA_TITLE));
        root.addView(title);
        ListView list = new ListView(requireContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ResolveInfo app = apps.get(position);
            startActivity(new Intent(target).setClassName(app.activityInfo.packageName, app.activityInfo.name));
            requireActivity().finish();
        });
        root.addView(list);
        return root;
    }
}
