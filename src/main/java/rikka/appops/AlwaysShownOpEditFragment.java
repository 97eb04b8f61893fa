package rikka.appops;

import android.app.AppOpsManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The ops always shown in an app's list (AlwaysShownOpEditActivity): every op of this platform
 * with a check; leaving the page saves the checked ones as "always_shown_op_list" (op names
 * joined by "|", as AlwaysShownOps reads them) and hands them to the remote service that lists
 * the apps' ops.
 */
public class AlwaysShownOpEditFragment extends BaseFragment {

    public final TreeSet<Integer> checkedOps = new TreeSet<>();

    public final BaseViewHolder2.ViewHolderFactory<Integer> op =
            (inflater, parent) -> new OpCheckHolder(inflater.inflate(R.layout.item_op_row, parent, false), checkedOps);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkedOps.addAll(AlwaysShownOps.getAlwaysShownOpCodes());

        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setId(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ListStateHolder adapter = new ListStateHolder();
        adapter.addEntry(HeaderViewHolder.HEADER_FACTORY, null, 1);
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            adapter.addEntry(this.op, op, 2000L + op);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        save();
    }

    public void save() {
        List<String> names = new ArrayList<>();
        for (int op : checkedOps) {
            names.add(AppOpsUtils.opToName(op));
        }
        Prefs.getPreferences().edit().putString("always_shown_op_list", TextUtils.join("|", names)).apply();
        // AlwaysShownOps keeps what it parsed; it reads the new list from now on.
        AlwaysShownOps.alwaysShownOpList = null;
        AlwaysShownOps.alwaysShownOpCodes = null;
        // A connected remote service got the old list when it connected; a new connection gets
        // the new one.
        if (AppOpsConnector.INSTANCE != null) {
            List<Integer> ops = AlwaysShownOps.getAlwaysShownOpCodes();
            int[] codes = new int[ops.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = ops.get(i);
            }
            try {
                AppOpsConnector.INSTANCE.setIntArray(codes);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** One op: its name, its permission below, checked when it is always shown; a tap toggles it. */
    public static class OpCheckHolder extends AllOpsFragment.OpHolder {
        public final CheckBox checkBox;
        public final Set<Integer> checkedOps;

        public OpCheckHolder(View itemView, Set<Integer> checkedOps) {
            super(itemView);
            this.checkedOps = checkedOps;
            checkBox = itemView.findViewById(android.R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(v -> {
                if (!checkedOps.remove(data)) {
                    checkedOps.add(data);
                }
                checkBox.setChecked(checkedOps.contains(data));
            });
        }

        @Override
        public void bindData() {
            super.bindData();
            checkBox.setChecked(checkedOps.contains(data));
        }
    }
}
