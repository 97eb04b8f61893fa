package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dialog listing the backed-up ops of one user's packages.
 */
public final class AppOpsFragment extends BaseDialogFragment implements ActionItem.ActionListener {
    public final ViewModelLazy modelLazy;
    public final SynchronizedLazy adapterLazy;
    public AppOpsBinding binding;
    public int userId;

    public AppOpsFragment() {
        ParentFragmentProvider fragmentProvider = new ParentFragmentProvider(this);
        // The model lives in the ViewModelStore of the owner ParentFragmentProvider returns, so
        // fragments using that owner share one BackupViewModel.
        Function0 modelSupplier = new ViewModelSupplier(fragmentProvider);
        Function0 factory = ModelFactory.INSTANCE;

        modelLazy = new ViewModelLazy<>(modelSupplier, factory, BackupViewModel.class);
        // The adapter is built on first use and reads userId then, so it must not be touched
        // before 成为小吃 has set userId.
        final class AdapterProvider extends Lambda implements Function0 {
            AdapterProvider() {
                super(0);
            }

            @Override
            public final Object invoke() {
                Lazy lazy = (Lazy) AppOpsFragment.this.modelLazy;
                BackupViewModel model = (BackupViewModel) lazy.getValue();
                BackupViewModel model2 = (BackupViewModel) lazy.getValue();

                return new ActionItem(AppOpsFragment.this.userId, model.overwrite, model2.itemSource, AppOpsFragment.this);
            }
        }
        adapterLazy = new SynchronizedLazy<>(new AdapterProvider());
        // -1 until read from the arguments.
        userId = -1;
    }

    @Override
    public final void onCreateDialog(MaterialAlertDialogBuilderCompat dialog) {
        String name;
        BackupViewModel model = (BackupViewModel) ((Lazy) modelLazy).getValue();
        BackupFile backupFile = model.getBackup();
        Iterator<OpEntry> iterator = backupFile.users.iterator();
        Object first = null;
        // The title is the name of the first entry for this user, falling back to the numeric user
        // id when none matches or its name is null.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object element = iterator.next();

            OpEntry entry = (OpEntry) element;
            if (userId == entry.id) {
                first = element;
                break;
            }
        }

        if (first != null) {
            OpEntry entry = (OpEntry) first;
            name = entry.name;
        } else {
            name = null;
        }

        String string = name;
        if (string == null) {
            int userId = this.userId;

            string = String.valueOf(userId);
        }

        dialog.params.title = string;
        dialog.setNegativeButton(R.string.close, null);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater) {
        AppOpsBinding inflated = AppOpsBinding.inflate(inflater);
        this.binding = inflated;
        return inflated.root;
    }

    @Override
    public final void onViewCreated(androidx.appcompat.app.f dialog, View view) {
        AppOpsBinding view2 = binding;
        AppOpsBinding binding = view2;

        view2.progress.setVisibility(View.GONE);
        RecyclerView recyclerView = binding.recyclerView;
        SynchronizedLazy adapter = adapterLazy;
        recyclerView.setAdapter((ActionItem) adapter.getValue());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        Lazy viewLazy = (Lazy) this.modelLazy;
        BackupViewModel model = (BackupViewModel) viewLazy.getValue();
        BackupFile backupFile = model.getBackup();

        Iterable entries = backupFile.packages;
        ActionItem adapter2 = (ActionItem) adapter.getValue();

        ArrayList items = new ArrayList<>();
        Iterator iterator = entries.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object item = iterator.next();
            // Keeps only packages whose userId equals the adapter's index.
            if (((PackageOpsHolder) item).userId == adapter2.index) {
                items.add(item);
            }
        }

        Function1[] selectors = {FirstSortKey.INSTANCE, SecondSortKey.INSTANCE};
        // Sorted by the first key, with ties broken by the second.
        Iterator iterator2 = SortUtils.sortWith(items, new SortComparator(0, selectors)).iterator();

        while (iterator2.hasNext()) {
            Object element = iterator2.next();
            PackageOpsHolder it = (PackageOpsHolder) element;
            adapter2.addEntry(ActionType.ITEM, it, adapter2.currentTime());
        }

        // Refreshed once, after every entry is added.
        adapter2.refresh();
    }

    @Override
    public final void onAction(int userId, String packageName) {
        Bundle arguments = new Bundle();

        // Passes user and package under the standard intent extra keys.
        arguments.putInt("android.intent.extra.USER", userId);
        arguments.putString("android.intent.extra.PACKAGE_NAME", packageName);
        PackageChooserFragment action = new PackageChooserFragment();

        action.n(arguments);
        action.B(没收尾巴());

    }

    @Override
    public final void 成为小吃(Bundle savedInstanceState) {
        super.成为小吃(savedInstanceState);

        // Defaults to -1 when the argument is absent.
        this.userId = i().getInt("android.intent.extra.USER", -1);
    }
}
