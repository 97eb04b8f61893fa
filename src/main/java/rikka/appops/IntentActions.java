package rikka.appops;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.template.TemplateEditorActivity;

/**
 * The template list page of settings (SettingsActivity, action rikka.appops.settings.TEMPLATES),
 * and the intent actions the app's own screens are started with. A row opens its template in the
 * editor; the row menu sends CREATE_COPY, DELETE or SET_AS_DEFAULT with the row's index, which this
 * page handles; the add button opens the editor for a new template.
 */
public final class IntentActions extends BaseFragment {
    public static final String TAG = "IntentActions";
    public static final String CREATE_COPY = "rikka.appops.action.TEMPLATE_CREATE_COPY";
    public static final String DELETE = "rikka.appops.action.TEMPLATE_DELETE";
    public static final String SET_AS_DEFAULT = "rikka.appops.action.TEMPLATE_SET_AS_DEFAULT";
    /**
     * The template list and editor in settings.
     */
    public static final String TEMPLATE_EDITOR = "rikka.appops.settings.TEMPLATES";

    public final ListStateHolder adapter = new ListStateHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        view.findViewById(android.R.id.button1).setOnClickListener(v -> startActivity(
                new Intent(requireContext(), TemplateEditorActivity.class)
                        .putExtra(TemplateEditorFragment.EXTRA_REASON, 0)));
        registerReceiver(new ActionDispatcher(2, this), CREATE_COPY);
        registerReceiver(new ActionConsumer(this, 2), DELETE);
        registerReceiver((context, intent) -> {
            Prefs.getPreferences().edit().putInt("template_default_index",
                    intent.getIntExtra("rikka.appops.extra.INDEX", -1)).apply();
            adapter.notifyDataSetChanged();
        }, SET_AS_DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Templates saved by the editor show when the page comes back.
        adapter.clearAll();
        for (Template template : TemplateStore.getTemplates()) {
            adapter.addEntry(MenuViewHolder.CREATOR, template, -1L);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the templates as the list holds them now and redraws the rows.
     */
    public void refresh() {
        List<Template> templates = new ArrayList<>();
        for (Object item : adapter.items) {
            templates.add((Template) item);
        }
        TemplateStore.saveTemplates(templates);
        adapter.notifyDataSetChanged();
    }
}
