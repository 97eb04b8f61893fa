package rikka.appops;

import android.content.Context;
import android.content.Intent;

import java.util.function.BiConsumer;

import rikka.appops.template.TemplateEditorActivity;

/**
 * Receiver callback of the template editor. Kind 0: "save" of the unsaved-changes dialog saves the
 * editor's template (which closes the editor).
 */
public final class TemplateSaveAction implements BiConsumer<Context, Intent> {
    public final int kind;
    public final TemplateEditorActivity activity;

    public TemplateSaveAction(int kind, TemplateEditorActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(Context context, Intent intent) {
        TemplateEditorFragment fragment = activity.findTemplateFragment();
        if (fragment != null) {
            fragment.saveTemplate();
        }
    }
}
