/*
 * Dialog that lists the packages stored in the current backup for one user and is titled with that
 * user's name. onCreate reads the user id from the arguments, onBuildDialog sets the title from
 * the backup's user list, and onViewCreated filters the backup's packages, sorts them and adds
 * each one as an ITEM row to a lazily built ActionItem adapter. Both the BackupViewModel and the
 * adapter are lazy, and the adapter takes its overwrite flag and item source from the model when
 * it is first built. Choosing a row opens a PackageChooserFragment for that user and package.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public final class AppOpsFragment extends BaseDialogFragment implements ActionItem.ActionListener {
    public final Lazy<BackupViewModel> modelLazy;
    public final Lazy<ActionItem> adapterLazy;
    public AppOpsBinding binding;
    /**
     * Stays -1 until onCreate reads the USER argument, and -1 is also the value kept when that
     * argument is absent.
     */
    public int userId;

    public AppOpsFragment() {
        // The model lives in the activity's ViewModelStore, so the backup screen and its dialogs
        // share one BackupViewModel.
        modelLazy = new ViewModelLazy<>(new ViewModelSupplier(new ParentFragmentProvider(this)), ModelFactory.INSTANCE, BackupViewModel.class);
        // The adapter is built on first use and reads userId then, so it must not be touched
        // before onCreate has set userId.
        final class AdapterProvider extends Lambda<ActionItem> implements Function0<ActionItem> {
            AdapterProvider() {
                super(0);
            }

            @Override
            public final ActionItem invoke() {
                Lazy lazy = (Lazy) AppOpsFragment.this.modelLazy;
                BackupViewModel model = (BackupViewModel) lazy.getValue();
                BackupViewModel model2 = (BackupViewModel) lazy.getValue();

                // model and model2 are the same object, because a Lazy returns its cached value on
                // every getValue call after the first.
                return new ActionItem(AppOpsFragment.this.userId, model.overwrite, model2.itemSource, AppOpsFragment.this);
            }
        }
        adapterLazy = LazyKt.lazy(new AdapterProvider());
        userId = -1;
    }

    @Override
    public final void onBuildDialog(MaterialAlertDialogBuilder dialog) {
        String name;
        BackupViewModel model = (BackupViewModel) ((Lazy) modelLazy).getValue();
        BackupFile backupFile = model.getBackup();
        // Takes the first user entry whose id equals userId. If no entry matches, or the match has
        // a null name, the title falls back to the number itself, so user 10 is shown as "10".
        Iterator<OpEntry> iterator = backupFile.users.iterator();
        Object first = null;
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

        dialog.setTitle(string);
        // The close button is given no listener, so pressing it only dismisses the dialog.
        dialog.setNegativeButton(R.string.close, null);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater) {
        AppOpsBinding inflated = AppOpsBinding.inflate(inflater);
        this.binding = inflated;
        return inflated.root;
    }

    @Override
    public final void onViewCreated(AlertDialog dialog, View view) {
        AppOpsBinding view2 = binding;
        AppOpsBinding binding = view2;

        // The progress indicator is hidden at once because every row is added further down in this
        // same call.
        view2.progress.setVisibility(View.GONE);
        RecyclerView recyclerView = binding.recyclerView;
        Lazy<ActionItem> adapter = adapterLazy;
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
            // Only packages whose userId equals the adapter's index are kept, so entries that
            // belong to other users in the same backup are left out.
            if (((PackageOpsHolder) item).userId == adapter2.index) {
                items.add(item);
            }
        }

        Function1<PackageOpsHolder, Comparable<?>>[] selectors = new Function1[]{(Function1<PackageOpsHolder, Comparable<?>>) holder -> holder.label, (Function1<PackageOpsHolder, Comparable<?>>) holder -> holder.packageName};
        // Sorted by label, with ties broken by package name.
        Iterator iterator2 = CollectionsKt.sortedWith(items, ComparisonsKt.compareBy(selectors)).iterator();

        while (iterator2.hasNext()) {
            Object element = iterator2.next();
            PackageOpsHolder it = (PackageOpsHolder) element;
            // Each row is inserted at the current item count, which appends it and keeps the
            // sorted order.
            adapter2.addEntry(ActionType.ITEM, it, adapter2.getItemCount());
        }

        // A single full refresh is sent after all the inserts, rather than one notification per
        // row.
        adapter2.notifyDataSetChanged();
    }

    @Override
    public final void onAction(int userId, String packageName) {
        Bundle arguments = new Bundle();

        // The user and the package are passed under the standard Intent extra key strings.
        arguments.putInt("android.intent.extra.USER", userId);
        arguments.putString("android.intent.extra.PACKAGE_NAME", packageName);
        PackageChooserFragment action = new PackageChooserFragment();

        action.setArguments(arguments);
        // Showing the chooser through the parent fragment manager adds it next to this dialog
        // rather than as a child of it.
        action.show(getParentFragmentManager());

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if no arguments bundle was set; if the bundle has no USER key,
        // userId stays -1.
        this.userId = requireArguments().getInt("android.intent.extra.USER", -1);
    }
}
