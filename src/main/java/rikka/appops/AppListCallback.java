/*
 * Results arrive on the main thread, where the activity's dialog and finish may be touched; codes
 * other than 10001 and 10002 are ignored.
 */
package rikka.appops;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Toast;

/**
 * The restore's progress receiver of BackupPreviewActivity: 10001 moves the progress bar
 * ("current" of "count"), 10002 ends the restore and closes the screen.
 */
public class AppListCallback extends ResultReceiver {

    private final BackupPreviewActivity activity;

    public AppListCallback(BackupPreviewActivity activity) {
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives after the screen began closing is dropped, so no dialog update or
        // toast reaches a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 10001:
                if (activity.progressDialog != null) {
                    // The maximum is set before the progress because the bar clamps progress to
                    // its current maximum: 7 of 10 against an old maximum of 5 would show 5.
                    activity.progressDialog.setMax(resultData.getInt("count"));
                    activity.progressDialog.setProgress(resultData.getInt("current"));
                }
                break;
            case 10002:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    // Clearing the field keeps later results from touching the dismissed dialog.
                    activity.progressDialog = null;
                }
                Toast.makeText(activity, R.string.restore_done, Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
        }
    }
}
