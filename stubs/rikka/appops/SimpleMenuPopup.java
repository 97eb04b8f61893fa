/*
 * Stand-in for the maker's simple-menu popup (the menu a simple-menu preference opens in place of
 * a dialog). Here it is a ListPopupWindow over the preference row listing the entries, the
 * selected one checked; picking one tells the listener its position.
 */
package rikka.appops;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

public class SimpleMenuPopup {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final AttributeSet attrs;
    private final int defStyleAttr;
    private final int defStyleRes;

    public OnItemSelectedListener listener;
    public CharSequence[] entries;
    public int selectedIndex = -1;

    public SimpleMenuPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
    }

    /**
     * Shows the entries over anchor, inside container, the text lined up at extraMargin.
     */
    public void show(View anchor, View container, int extraMargin) {
        ListPopupWindow popup = new ListPopupWindow(context, attrs, defStyleAttr, defStyleRes);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, entries));
        popup.setAnchorView(anchor);
        popup.setHorizontalOffset(extraMargin);
        popup.setWidth(container.getWidth() - extraMargin);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });
        popup.show();
        ListView list = popup.getListView();
        if (list != null && selectedIndex >= 0) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setItemChecked(selectedIndex, true);
        }
    }
}
