package rikka.appops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TemplateFragment extends BaseDialogFragment implements AppItem.Listener {

    public static final int DEFAULT_INDEX = 0;
    public TemplateListBinding binding;
    public final LazyHolder adapterLazy;
    public final ViewModelHolder viewModelProvider;

    public TemplateFragment() {
        // The view model store comes from what parentProvider yields, so this BackupViewModel is
        // shared with that store's other users.
        ParentFragmentProvider parentProvider = new ParentFragmentProvider(this);
        ViewModelOwnerProvider viewModelOwnerProvider = new ViewModelOwnerProvider(parentProvider);
        this.viewModelProvider = new ViewModelHolder<>(viewModelOwnerProvider, ViewModelFactory.instance, BackupViewModel.class);

        final class AdapterFactory extends ArityLambda implements Producer {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final Object produce() {
                TemplateFragment fragment = TemplateFragment.this;
                boolean enabled = ((BackupViewModel) ((SynchronizedLazy) fragment.viewModelProvider).getValue()).overwrite;
                ItemSource itemSource = ((BackupViewModel) ((SynchronizedLazy) fragment.viewModelProvider).getValue()).itemSource;
                return new AppItem(enabled, itemSource, fragment);
            }
        }
        AdapterFactory factory = new AdapterFactory();
        this.adapterLazy = new LazyHolder<>(factory);
    }

    @Override
    public final void showTemplate(int index) {
        Bundle bundle = new Bundle();
        // The chosen template index travels to the chooser as an argument under this key.
        bundle.putInt("rikka.appops.ARG.template_index", index);
        PackageChooserFragment fragment = new PackageChooserFragment();
        fragment.n(bundle);
        fragment.show(没收尾巴());
    }

    @Override
    public final void onViewCreated(androidx.appcompat.app.AlertDialog dialog, View view) {
        // Relies on binding having been set in onCreateView first.
        TemplateListBinding listBinding = binding;
        // 8 is View.GONE, which hides the placeholder once the list is shown.
        listBinding.placeholder.setVisibility(8);

        TemplateListBinding listBinding2 = binding;
        RecyclerView recyclerView = listBinding2.list;
        recyclerView.setAdapter((AppItem) adapterLazy.getValue());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);

        BackupFile backup = ((BackupViewModel) ((SynchronizedLazy) viewModelProvider).getValue()).getBackup();
        AppItem adapter = (AppItem) adapterLazy.getValue();
        // Each template is appended at the current end, so the list keeps the backup's order.
        for (Template template : backup.templates) {
            adapter.addItem(AppItemViewHolder.factory, template, adapter.点燃尾巴());
        }
        // Called once after all templates are added, not per item.
        adapter.右舷鱼雷接近();
    }

    @Override
    public final void onBuildDialog(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        builder.setTitle(R.string.template);
        builder.setNegativeButton(R.string.close, null);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater) {
        TemplateListBinding inflate = TemplateListBinding.inflate(layoutInflater);
        this.binding = inflate;
        return inflate.root;
    }

}
