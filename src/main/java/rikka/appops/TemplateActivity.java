/*
 * Edits a template of app-op modes, shown as a list of op entries. refreshList loads the stored
 * template and builds the ops it does not mention at their default modes. It fills the adapter
 * with optional tip cards and two sections, each grouped by label. The user changes modes on the
 * adapter's entries. saveTemplate then walks every entry and stores the names of those whose mode
 * differs from the default; it runs from the save menu item and on every pause.
 */
package rikka.appops;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import moe.shizuku.support.utils.ObjectUtils;
import rikka.appops.adapter.OpsAdapter;
import rikka.appops.payment.PaymentManager;
import rikka.appops.support.AppOpsHelper;
import rikka.appops.support.AppOpsManager;
import rikka.appops.support.Settings;
import rikka.appops.support.TemplateHelper;

public class TemplateActivity extends BaseThemedActivity {
    private OpsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Builds a package-less set holding every op index that the template lacks, each at its
     * default mode with zero times. For example, if the template holds ops 0 and 3 out of 5, ops
     * 1, 2 and 4 are added. AppOpsHelper then filters and sorts the set before display.
     */
    private AppOpsManager.PackageOps buildUnsetOps(AppOpsManager.PackageOps ops) {
        AppOpsManager.PackageOps unsetOps = new AppOpsManager.PackageOps("", 0, new ArrayList());
        for (int i = 0; i < AppOpsManager.getOpCount(); i++)
            if (!ops.containsOp(i))
                unsetOps.getOps().add(new AppOpsManager.OpEntry(i, AppOpsManager.opToDefaultMode(i), 0L, 0L, 0));
        AppOpsHelper.filterPackageOps(unsetOps);
        AppOpsHelper.sortPackageOps(unsetOps);
        return unsetOps;
    }

    private void refreshList() {
        this.adapter.clearItems();
        // Each tip card is added only while its settings flag is still false. The fourth string in
        // the array is that flag's key.
        if (!Settings.getBoolean("template_tip_a", false)) {
            this.adapter.addItem(R.layout.card_tip, new String[]{getString(R.string.template_tips_0a), getString(R.string.template_tips_0b), getString(android.R.string.ok), "template_tip_a"});
            this.adapter.addLayout(R.layout.item_space);
        }
        if (!Settings.getBoolean("template_tip_b", false)) {
            this.adapter.addItem(R.layout.card_tip, new String[]{getString(R.string.template_tips_1a), getString(R.string.template_tips_1b), getString(R.string.close), "template_tip_b"});
            this.adapter.addLayout(R.layout.item_space);
        }
        // The template section is added first and the unset section second. saveTemplate reads
        // entries from both sections alike.
        AppOpsManager.PackageOps templateOps = TemplateHelper.load();
        AppOpsManager.PackageOps unsetOps = buildUnsetOps(templateOps);
        addOpsSection(templateOps, getString(R.string.template_card_has_fixed_apps));
        addOpsSection(unsetOps, getString(R.string.template_card_unfixed_apps));
        this.adapter.notifyDataSetChanged();
    }

    private void addOpsSection(AppOpsManager.PackageOps ops, String title) {
        // An empty set adds nothing, not even its header card.
        if (ops.getOps().isEmpty())
            return;

        this.adapter.addItem(R.layout.card_header, title);
        // str starts as null, so the first entry always gets a group header. For example, labels
        // A, A, B produce header A, two entries, header B, one entry.
        String str = null;
        Iterator iterator = ops.getOps().iterator();
        while (iterator.hasNext()) {
            AppOpsManager.OpEntry entry = (AppOpsManager.OpEntry) iterator.next();
            String temp = AppOpsHelper.opToGroupLabel(entry.getOp());
            // a new group header whenever the group label changes
            if (!ObjectUtils.equals(str, temp))
                this.adapter.addItem(R.layout.item_ops_header, temp);
            this.adapter.addItem(R.layout.item_ops, entry);
            str = temp;
        }
        this.adapter.addLayout(R.layout.card_footer);
        this.adapter.addLayout(R.layout.item_space);
    }

    /**
     * Every OpEntry in the adapter counts, from both sections. An unset op that the user moved off
     * its default joins the template, and a template op set back to its default drops out. Names
     * are joined with '|'. For example, changed ops X and Y give "X|Y", and no changes give an
     * empty string.
     */
    private void saveTemplate() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.adapter.getItems().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if ((obj instanceof AppOpsManager.OpEntry)) {
                AppOpsManager.OpEntry entry = (AppOpsManager.OpEntry) obj;
                if (entry.getMode() != AppOpsManager.opToDefaultMode(entry.getOp()))
                    builder.append(AppOpsManager.opToName(entry.getOp())).append('|');
            }
        }
        // Checking the length first keeps charAt from reading index -1 when nothing was appended.
        if ((builder.length() > 0) && (builder.charAt(-1 + builder.length()) == '|'))
            builder.deleteCharAt(-1 + builder.length());
        TemplateHelper.save(builder.toString());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        this.recyclerView = ((RecyclerView) findViewById(16908298));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new OpsAdapter();
        this.recyclerView.setAdapter(this.adapter);
        refreshList();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_template, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        boolean bool = true;
        switch (i) {
            case 16908332:
                onBackPressed();
                break;
            case 2131755090:
                // Saves first and then reloads, so entries are regrouped by their new template
                // membership.
                saveTemplate();
                refreshList();
                break;
            case 2131755091:
                // Toggles the checked state and stores it. onPrepareOptionsMenu restores the state
                // from settings each time the menu is prepared.
                item.setChecked(!item.isChecked());
                Settings.putBoolean("template_skip_check", item.isChecked());
                break;
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps edits even when the user leaves without pressing the save
        // item.
        saveTemplate();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(2131755091).setChecked(Settings.getBoolean("template_skip_check", false));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Views follow PaymentManager.isPaid() on every resume: the background and support views are
     * visible only while it is false. Tapping the support area starts the payment flow.
     */
    protected void onResume() {
        super.onResume();
        View backgroundView = findViewById(android.R.id.background);
        int i;
        if (PaymentManager.isPaid()) {
            i = 8;
        } else {
            i = View.VISIBLE;
        }
        backgroundView.setVisibility(i);
        View supportView = findViewById(R.id.support_root);
        int j;
        if (PaymentManager.isPaid()) {
            j = 8;
        } else {
            j = View.VISIBLE;
        }
        supportView.setVisibility(j);
        findViewById(R.id.support_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PaymentManager.startPayment(view.getContext());
            }
        });
    }
}
