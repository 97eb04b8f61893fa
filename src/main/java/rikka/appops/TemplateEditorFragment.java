/*
 * Edits a template of app-op modes shown as a list. onCreate builds a new template or a copy of
 * the one passed in, or restores the saved one. onViewCreated fills the lazily created adapter
 * with a title row followed by two sorted groups of op entries. The options menu saves the
 * template or asks to confirm deletion. Adapter row 0 holds the title, and both saving paths read
 * it back into the template before storing it.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rikka.widget.borderview.BorderRecyclerView;

public final class TemplateEditorFragment extends BaseFragment {
  public static final String EXTRA_REASON =
      TemplateEditorFragment.class.getName().concat(".extra.REASON");
  public static final String EXTRA_CHANGED =
      TemplateEditorFragment.class.getName().concat(".extra.CHANGED");
  /**
   * Creates the adapter on the first getAdapter call, so onViewCreated, onSaveInstanceState and
   * saveTemplate all work on the same instance.
   */
  public final SynchronizedLazy adapterLazy;
  /**
   * 0 creates a new template and 1 edits an existing one; any other value makes onCreate throw.
   */
  public int mode;
  public Template template;
  /**
   * Position of the edited template in the TemplateStore list; only mode 1 uses it.
   */
  public int index;
  /**
   * Carried through saved instance state under EXTRA_CHANGED.
   */
  public boolean changed;

  public TemplateEditorFragment() {
    final class AdapterFactory extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        ItemAdapter adapter = new OpEntryProcessor();
        // Gives the adapter a FragmentTag that wraps this fragment.
        adapter.tag = new FragmentTag(TemplateEditorFragment.this);
        return adapter;
      }

      AdapterFactory() {
        super(0);
      }
    }

    this.adapterLazy = new SynchronizedLazy<>(new AdapterFactory());
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.border_recyclerview, container, false);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    outState.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);

    // Row 0 is the title entry added in onViewCreated, and the cast requires it to be a String.
    String title = (String) (this.getAdapter()).getItem(0);
    this.template.setTitle(title);

    // Saved under the key that onCreate checks, so after recreation this template replaces the one
    // built from the arguments.
    outState.putParcelable("rikka.appops.extra.DATA", this.template);
    outState.putBoolean(EXTRA_CHANGED, this.changed);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    BorderRecyclerView list = view.findViewById(android.R.id.list);
    list.setVerticalScrollBarEnabled(false);
    this.setHasOptionsMenu(true);
    list.setLayoutManager(new LinearLayoutManager(list.getContext()));
    list.setAdapter(this.getAdapter());
    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
    itemAnimator.setSupportsChangeAnimations(false);
    list.setItemAnimator(itemAnimator);
    RecyclerViewHelper.setOverScroll(list, true, true);
    RecyclerViewHelper.setupScrollBar(null, list);

    Context context = list.getContext();

    list.addItemDecoration(new EdgeSpacingDecoration(8, 8, context));

    OpEntryProcessor adapter = this.getAdapter();
    Template curTemp = this.template;

    ArrayList<Template.GroupOpEntry> normalEntries = new ArrayList<>();
    ArrayList<Template.GroupOpEntry> stickyEntries = new ArrayList<>();

    // Media and storage ops are not listed in the editor
    for (int op : PermissionOps.allOpCodes) {
      if ((op != AppOpsUtils.getOpCode("READ_MEDIA_AUDIO"))
          && (op != AppOpsUtils.getOpCode("WRITE_MEDIA_AUDIO"))
          && (op != AppOpsUtils.getOpCode("READ_MEDIA_VIDEO"))
          && (op != AppOpsUtils.getOpCode("WRITE_MEDIA_VIDEO"))
          && (op != AppOpsUtils.getOpCode("READ_MEDIA_IMAGES"))
          && (op != AppOpsUtils.getOpCode("WRITE_MEDIA_IMAGES"))
          && (op != AppOpsUtils.getOpCode("LEGACY_STORAGE"))
          && (op != AppOpsUtils.getOpCode("NO_ISOLATED_STORAGE"))) {

        Template.GroupOpEntry obj = null;

        for (Template.GroupOpEntry o : curTemp.getEntries()) {
          // An entry matches either the op itself or the op's switch op, so ops that share a
          // switch all take the mode stored for it.
          if ((op == o.getOp()) || (o.getOp() == AppOpsUtils.opToSwitch(op))) {
            obj = o;
            break;
          }
        }

        Template.GroupOpEntry entry = obj;

        if (entry != null) {
          // When the match came through the switch op, a new entry with the op's own code copies
          // the mode and the sticky flag. The assignment's value then picks the group, and the
          // template's own entry is left untouched.
          if ((op != entry.getOp())) {
            Template.GroupOpEntry newEntry = new Template.GroupOpEntry(op, entry.getMode());

            if ((newEntry.isSticky = entry.isSticky)) {
              stickyEntries.add(newEntry);
            } else {
              normalEntries.add(newEntry);
            }
          } else {
            if (entry.isSticky) {
              stickyEntries.add(entry);
            } else {
              normalEntries.add(entry);
            }
          }
        } else {
          // Ops the template lacks get their default mode, and always land in the sticky group.
          int mode = AppOpsUtils.getDefaultMode(op);
          Template.GroupOpEntry newEntry = new Template.GroupOpEntry(op, mode);
          newEntry.isSticky = true;
          stickyEntries.add(newEntry);
        }
      }
    }

    // Sorted twice: first by OpSorter, then by OpEntryComparator. Because List.sort is stable,
    // entries that the comparator treats as equal keep the order OpSorter gave them.
    OpSorter.sort(normalEntries);
    OpSorter.sort(stickyEntries);

    normalEntries.sort(new OpEntryComparator());
    stickyEntries.sort(new OpEntryComparator());

    // Row order: the title at row 0, then the normal entries, a header row only when normal
    // entries exist, then the sticky entries.
    adapter.clearAll();
    adapter.addEntry(SearchTextWatcher.PLACEHOLDER, curTemp.getTitle(), -1L);
    adapter.processOpEntries(normalEntries);
    if (!normalEntries.isEmpty()) {
      adapter.addEntry(PackageSource.HEADER, (Object) null, -1L);
    }

    adapter.processOpEntries(stickyEntries);
    adapter.notifyDataSetChanged();
  }

  public final OpEntryProcessor getAdapter() {
    return (OpEntryProcessor) this.adapterLazy.getValue();
  }

  public final void saveTemplate() {
    String title = (String) this.getAdapter().getItem(0);
    this.template.setTitle(title);
    List<Template> templates = TemplateStore.getTemplates();
    Activity activity = this.getActivity();
    Intent intent = new Intent();
    switch (this.mode) {
      case 0:
        intent.putExtra("rikka.appops.extra.DATA", this.template);
        // Mode 0 appends, so a new template ends up last in the stored list.
        templates.add(this.template);
        break;
      case 1:
        intent.putExtra("rikka.appops.extra.DATA", this.template);
        intent.putExtra("rikka.appops.extra.INDEX", this.index);
        // Mode 1 overwrites in place; index must be within the list, or set throws
        // IndexOutOfBoundsException.
        templates.set(this.index, this.template);
        break;
    }

    // Result code 1 carries the template, plus its index for edits, back to the starting activity.
    // The store is written later in this same call, after finish is requested.
    activity.setResult(1, intent);
    activity.finish();
    TemplateStore.saveTemplates(templates);
  }

  @Override
  public final void onPrepareOptionsMenu(Menu menu) {
    // Delete is offered only when an existing template is being edited.
    menu.findItem(R.id.action_delete).setVisible(1 == this.mode);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (R.id.action_save == id) {
      this.saveTemplate();
      return true;
    } else {
      if (R.id.action_delete == item.getItemId()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());

        builder.setMessage(R.string.template_dialog_delete_message);

        // The confirm listener receives this fragment; cancel just closes the dialog.
        DeleteConfirmListener listener = new DeleteConfirmListener(this);

        builder.setPositiveButton(android.R.string.ok, listener);

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
        return true;
      } else {
        // Items this fragment does not handle return false, so other handlers can process them.
        return false;
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // EXTRA_REASON selects the mode; a missing key reads as 0 and starts a new template.
    this.mode = this.getArguments().getInt(EXTRA_REASON);
    switch (this.mode) {
      case 0:
        Context context = this.requireContext();
        this.template = new Template(context.getString(R.string.template_default_title));
        break;
      case 1:
        Template original =
            (Template) this.getArguments().getParcelable("rikka.appops.extra.ORIGINAL_DATA");
        // Edits are made on a new Template built from the original passed in the arguments.
        this.template = new Template(original);
        break;
      default:
        throw new IllegalArgumentException("Unsupported reason: " + this.mode);
    }

    // Read in every mode; it is 0 when the key is missing.
    this.index = this.getArguments().getInt("rikka.appops.extra.INDEX");
    // Saved state takes precedence over the arguments, so after recreation it replaces the
    // template built above.
    if (savedInstanceState != null
        && savedInstanceState.containsKey("rikka.appops.extra.DATA")) {
      this.template = (Template) savedInstanceState.getParcelable("rikka.appops.extra.DATA");
      this.changed = savedInstanceState.getBoolean(EXTRA_CHANGED);
    }
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.template_editor, menu);
  }
}
