/*
 * Callback interface that receives a clicked view and an integer position.
 */
package rikka.appops;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
