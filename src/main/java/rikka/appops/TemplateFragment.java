/*
 * Dialog that lists the templates of the backup held by a BackupViewModel taken from the host
 * activity's store. onCreateView inflates and stores the binding, onViewCreated fills a lazily
 * built AppItem adapter with every template, and tapping an item calls showTemplate, which opens a
 * PackageChooserFragment for that template index.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TemplateFragment extends BaseDialogFragment implements AppItem.Listener {

    public static final int DEFAULT_INDEX = 0;
    public ListDialogBinding binding;
    public final Lazy<AppItem> adapterLazy;
    public final Lazy<BackupViewModel> viewModelProvider;

    public TemplateFragment() {
        // The model lives in the activity's ViewModelStore, so this BackupViewModel is shared with
        // the backup screen and its other dialogs.
        this.viewModelProvider = new ViewModelLazy<>(new ViewModelOwnerProvider(new ParentFragmentProvider(this)), ViewModelFactory.instance, BackupViewModel.class);

        final class AdapterFactory extends Lambda<AppItem> implements Function0<AppItem> {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final AppItem invoke() {
                // Runs on the first adapterLazy.getValue(), which also resolves the view model, so
                // the fragment must be attached to an activity by then.
                TemplateFragment fragment = TemplateFragment.this;
                // The view model's overwrite flag becomes the adapter's enabled argument.
                boolean enabled = fragment.viewModelProvider.getValue().overwrite;
                MutableState itemSource = fragment.viewModelProvider.getValue().itemSource;
                return new AppItem(enabled, itemSource, fragment);
            }
        }
        AdapterFactory factory = new AdapterFactory();
        // Kotlin's lazy is synchronized by default, so the factory runs at most once per fragment.
        this.adapterLazy = LazyKt.lazy(factory);
    }

    @Override
    public final void showTemplate(int index) {
        Bundle bundle = new Bundle();
        // The index travels under this argument key; the chooser is shown on the parent fragment
        // manager, not this dialog's child manager.
        bundle.putInt("rikka.appops.ARG.template_index", index);
        PackageChooserFragment fragment = new PackageChooserFragment();
        fragment.setArguments(bundle);
        fragment.show(getParentFragmentManager());
    }

    @Override
    public final void onViewCreated(androidx.appcompat.app.AlertDialog dialog, View view) {
        // Relies on binding having been set in onCreateView first.
        ListDialogBinding listBinding = binding;
        // The placeholder is hidden once the list is shown.
        listBinding.extraView.setVisibility(View.GONE);

        ListDialogBinding listBinding2 = binding;
        RecyclerView recyclerView = listBinding2.recyclerView;
        recyclerView.setAdapter(adapterLazy.getValue());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);

        BackupFile backup = viewModelProvider.getValue().getBackup();
        AppItem adapter = adapterLazy.getValue();
        // Each template is appended at the current item count, so the list keeps backup.templates
        // order; one full refresh follows the loop.
        for (Template template : backup.templates) {
            adapter.addEntry(AppItemViewHolder.factory, template, adapter.getItemCount());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onBuildDialog(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        builder.setTitle(R.string.template);
        builder.setNegativeButton(R.string.close, null);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater) {
        ListDialogBinding inflate = ListDialogBinding.inflate(layoutInflater);
        this.binding = inflate;
        return inflate.root;
    }

}
