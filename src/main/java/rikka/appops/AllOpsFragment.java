/*
 * Builds its list in code, with no layout file: a header row, then one row per op code from 0 up
 * to the platform's op count, each bound by OpHolder, which reads the op's name and permission
 * through AppOpsUtils.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every op this platform has, in op-code order: its name and the permission it goes with.
 */
public class AllOpsFragment extends BaseFragment {

    public static final BaseViewHolder2.ViewHolderFactory<Integer> OP =
            (inflater, parent) -> new OpHolder(inflater.inflate(R.layout.item_op_row, parent, false));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // The view hierarchy saves and restores a view's state only when the view has an id, so
        // the scroll position survives a recreation.
        recyclerView.setId(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ListStateHolder adapter = new ListStateHolder();
        adapter.addEntry(OpHeaderViewHolder.headerFactory, null, 1);
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            // Op rows take 2000 plus the op code as their long, so op 5 gets 2005 and no op row
            // meets the header's 1.
            adapter.addEntry(OP, op, 2000L + op);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** One op: its name, and its permission below when it has one. */
    public static class OpHolder extends BaseViewHolder2<Integer> {
        public final TextView title;
        public final TextView summary;

        public OpHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            summary = itemView.findViewById(android.R.id.text2);
        }

        @Override
        public void bindData() {
            title.setText(AppOpsUtils.opToName(data));
            String permission = AppOpsUtils.opToPermission(data);
            summary.setText(permission);
            // An op without a permission hides the second line instead of leaving an empty gap
            // under its name.
            summary.setVisibility(permission == null ? View.GONE : View.VISIBLE);
        }
    }
}
