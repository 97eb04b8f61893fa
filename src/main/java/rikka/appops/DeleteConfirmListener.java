package rikka.appops;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

/**
 * OK of the editor's delete confirmation: removes the edited template from the store and closes the
 * editor.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final TemplateEditorFragment fragment;

    public DeleteConfirmListener(TemplateEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<Template> templates = TemplateStore.getTemplates();
        templates.remove(fragment.index);
        TemplateStore.saveTemplates(templates);
        Activity activity = fragment.requireActivity();
        activity.setResult(1, new Intent().putExtra("rikka.appops.extra.INDEX", fragment.index));
        activity.finish();
    }
}
