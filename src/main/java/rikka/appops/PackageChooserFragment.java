/*
 * A dialog that lists the op entries of one backup item, taken from a BackupViewModel held by a
 * lazy delegate. onCreate picks either a package, by user id and package name, or a template, by
 * index, then copies and sorts its entries and sets the title. onCreateView inflates the list
 * layout, and onViewCreated hands the items to an OpEntryAdapter and hides the extra view. The
 * dialog has a single close button.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class PackageChooserFragment extends BaseDialogFragment {
   /**
    * Set in onCreateView; onViewCreated reads it.
    */
   public ListDialogBinding binding;
    public String title;
    public final Lazy<BackupViewModel> viewModel$delegate;
    /**
     * Filled and sorted in onCreate, then passed to the adapter in onViewCreated.
     */
    public ArrayList items;

   /**
    * The view model is resolved lazily from the activity's store, shared with the backup screen.
    */
   public PackageChooserFragment() {
      this.viewModel$delegate = new ViewModelLazy<>(new ViewModelSupplier(new ParentFragmentProvider(this)), ViewModelFactory.instance, BackupViewModel.class);
   }

   @Override
    public void onViewCreated(AlertDialog dialog, View view) {
      // Relies on onCreate having filled items and on onCreateView having set binding before this
      // runs; otherwise both are null here.
      ListDialogBinding binding = this.binding;
       binding.recyclerView.setAdapter(new OpEntryAdapter(this.items));
       RecyclerViewHelper.setOverScroll(binding.recyclerView, true, true);
       this.binding.extraView.setVisibility(View.GONE);
   }

   @Override
   public void onBuildDialog(MaterialAlertDialogBuilder builder) {
       builder.setTitle(this.title);
       // A null listener leaves the button with the default action, which just dismisses the
       // dialog.
       builder.setPositiveButton(R.string.close, null);
   }

   @Override
   public View onCreateView(LayoutInflater inflater) {
      ListDialogBinding binding = ListDialogBinding.inflate(inflater);
      this.binding = binding;
      return binding.root;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireArguments throws IllegalStateException when the fragment was given no arguments.
      BaseBundle args = requireArguments();
      BackupFile backup = ((BackupViewModel) this.viewModel$delegate.getValue()).getBackup();
       // The presence of the user extra chooses the mode: a package entry matched on both user id
       // and package name, or otherwise a template by index.
       if (args.containsKey("android.intent.extra.USER")) {
           int user = args.getInt("android.intent.extra.USER", -1);
           String packageName = args.getString("android.intent.extra.PACKAGE_NAME");
           PackageOpsHolder pkg = null;
           for (PackageOpsHolder packageOps : backup.packages) {
               if (packageOps.userId == user && Intrinsics.areEqual(packageOps.packageName, packageName)) {
                   pkg = packageOps;
                   break;
               }
           }
           // An unmatched user and package pair fails here instead of showing an empty list.
           if (pkg == null) {
               throw new NoSuchElementException("Collection contains no element matching the predicate.");
           }
           this.items = new ArrayList(pkg.ops);
           // Falls back to the package name when the package has no label.
           this.title = pkg.label != null ? pkg.label : pkg.packageName;
       } else {
           int index = args.getInt("rikka.appops.ARG.template_index", -1);
           this.items = new ArrayList(backup.templates.get(index).getEntries());
           this.title = backup.templates.get(index).getTitle();
       }

      // Sorts the copy in place, so the backup's own list keeps its order.
      this.items.sort(new OpEntryComparator());
   }
}
