/*
 * Runs backup creation and the two restore entry points from one screen. The first button starts
 * the worker service with a result receiver. Its progress codes drive a horizontal dialog, and its
 * finish code opens the system create-document picker. The URI that comes back is passed to
 * writeBackup, which writes the backup on an IO thread and shows a toast with the outcome. The
 * other two buttons open the open-document picker under different request codes, and
 * onActivityResult maps each code to a preview with apply mode on or off. progressDialog is the
 * state shared across these steps and is replaced at each stage.
 */
package rikka.appops;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rikka.appops.model.Backup;
import rikka.appops.arch.app.ComponentActivity;
import rikka.appops.service.WorkerService;
import rikka.appops.support.BackupHelper;
import rikka.appops.utils.IntentUtils;

public class BackupActivity extends BaseThemedActivity {
    /**
     * Holds whichever dialog is showing: first the collection progress dialog from startBackup,
     * then the writing dialog from writeBackup. It is cleared to null when collection finishes, so
     * later progress callbacks skip it.
     */
    private ProgressDialog progressDialog;

    private void startBackup() {
        // The receiver has a null handler, so results can arrive on whatever thread sends them.
        // Each result is dropped once the activity is finishing; otherwise it is moved onto the UI
        // thread before it touches the dialog.
        Intent intent = WorkerService.createBackupIntent(this, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                if (!BackupActivity.this.isFinishing())
                    BackupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            switch (resultCode) {
                                // progress update
                                case 10001:
                                    if (BackupActivity.this.progressDialog != null) {
                                        // current and count come from the service's bundle. For
                                        // example, current 3 and count 10 show the bar at 3 of 10.
                                        // The max is reset on every update, so a count that
                                        // changes between updates is still shown correctly.
                                        int i = resultData.getInt("current");
                                        int j = resultData.getInt("count");
                                        BackupActivity.this.progressDialog.setTitle(R.string.backup_adding_files);
                                        BackupActivity.this.progressDialog.setMax(j);
                                        BackupActivity.this.progressDialog.setProgress(i);
                                    }
                                    break;

                                // collecting finished
                                case 10002:
                                    // The collection dialog is dismissed and cleared before the
                                    // picker opens, so the writing stage can install its own
                                    // dialog without this one staying on screen.
                                    if (BackupActivity.this.progressDialog != null) {
                                        BackupActivity.this.progressDialog.dismiss();
                                        BackupActivity.this.progressDialog = null;
                                    }
                                    // Collection is complete, so the user now chooses where to
                                    // save. The chosen URI returns through onActivityResult under
                                    // request code 10001.
                                    BackupActivity.this.createBackupFile();
                                    break;
                            }
                        }
                    });
            }
        });
        // The dialog is shown before the service starts, so every progress update finds a non-null
        // dialog. Max 1 with progress 0 shows an empty bar until the service reports a real count.
        // The dialog cannot be cancelled, so the user waits for the finish code.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setTitle(getString(R.string.backup_start));
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(1);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        startService(intent);
    }

    /**
     * Takes the object stored under "backup" in the shared objects map and removes that entry so
     * it is written only once. It then writes the object to the chosen URI through BackupHelper
     * and reports completion, or passes any exception to onError.
     */
    private void writeBackup(final Uri uri) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            public void subscribe(ObservableEmitter<Void> subscriber) {
                try {
                    Backup backup = (Backup) ViewUtils.getSharedObjects().get("backup");
                    ViewUtils.getSharedObjects().remove("backup");
                    BackupHelper.writeBackupToUri(BackupActivity.this.getContentResolver(), uri, backup);
                    subscriber.onComplete();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            public void handleNext(Void value) {
            }

            // Both terminal callbacks dismiss the writing dialog and show a toast only while the
            // activity is not finishing. A write that ends after the user has left therefore
            // produces no UI.
            public void onComplete() {
                if (!BackupActivity.this.isFinishing()) {
                    if (BackupActivity.this.progressDialog != null)
                        BackupActivity.this.progressDialog.dismiss();
                    Toast.makeText(BackupActivity.this, R.string.backup_done, Toast.LENGTH_SHORT).show();
                }
            }

            public void onError(Throwable e) {
                e.printStackTrace();
                if (!BackupActivity.this.isFinishing()) {
                    if (BackupActivity.this.progressDialog != null)
                        BackupActivity.this.progressDialog.dismiss();
                    Toast.makeText(BackupActivity.this, R.string.backup_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Void o) {
                handleNext(o);
            }

            // Runs when the chain is subscribed, before the write ends. It replaces progressDialog
            // with a non-cancellable message dialog, which both terminal callbacks later dismiss.
            public void onSubscribe(Disposable d) {
                if (!BackupActivity.this.isFinishing()) {
                    BackupActivity.this.progressDialog = new ProgressDialog(BackupActivity.this);
                    BackupActivity.this.progressDialog.setMessage(BackupActivity.this.getString(R.string.backup_cancel_with_back));
                    BackupActivity.this.progressDialog.setCancelable(false);
                    BackupActivity.this.progressDialog.show();
                }
            }
        });
    }

    /**
     * The preview activity gets the document URI as the intent data and a boolean extra that says
     * whether to apply the backup or only show it.
     */
    private void openPreview(Uri uri, boolean applyMode) {
        Intent intent = new Intent(this, BackupPreviewActivity.class);
        intent.setData(uri);
        intent.putExtra("rikka.appops.intent.extra.EXTRA_APPLY_MODE", applyMode);
        startActivity(intent);
    }

    private void openFilePicker(boolean applyMode) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/*");
        int i;
        if (applyMode) {
            i = 10003;
        } else {
            i = 10002;
        }
        IntentUtils.startOtherActivityForResult(this, intent, i, "Can't start Document UI, have you disabled or deleted it?");
    }

    private void createBackupFile() {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/*");
        // The suggested name is AppOpsBackup_ followed by the local
        // year-month-day_hour-minute-second and the .appopsbackup extension. Each backup therefore
        // gets a distinct default name down to the second.
        Date date = Calendar.getInstance().getTime();
        intent.putExtra("android.intent.extra.TITLE", String.format("AppOpsBackup_%s.appopsbackup", new Object[]{
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(date)
        }));
        IntentUtils.startOtherActivityForResult(this, intent, 10001, "Can't start Document UI, have you disabled or deleted it?");
    }

    /**
     * Only successful results are handled here; cancelled or failed results go to the superclass.
     * On success the request code selects the action: 10001 writes the backup into the new
     * document, 10002 and 10003 open a preview without or with apply mode, and any other code is
     * ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri uri = data.getData();
        switch (requestCode) {
            default:
                return;
            case 10001:
                writeBackup(uri);
                return;
            case 10002:
                openPreview(uri, false);
                return;
            case 10003:
                openPreview(uri, true);
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        // button1 starts a new backup, button2 picks a file to apply, and button3 picks a file to
        // preview only.
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BackupActivity.this.startBackup();
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BackupActivity.this.openFilePicker(true);
            }
        });
        findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BackupActivity.this.openFilePicker(false);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        boolean bool;
        switch (i) {
            case 16908332:
                onBackPressed();
                bool = true;
                break;
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every resume, so the state is read again after the user returns from the purchase
     * screen. The background and support views are visible only while AppGlobals.isEnabled() is
     * false. Tapping the support area opens PurchaseFragment through ComponentActivity.
     */
    public void onResume() {
        super.onResume();
        int i;
        View backgroundView = findViewById(android.R.id.background);
        int j;
        if (AppGlobals.isEnabled()) {
            j = 8;
        } else {
            j = View.VISIBLE;
        }
        backgroundView.setVisibility(j);
        View supportView = findViewById(R.id.support_root);
        if (AppGlobals.isEnabled()) {
            i = 8;
        } else {
            i = View.VISIBLE;
        }
        supportView.setVisibility(i);
        findViewById(R.id.support_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.getContext().startActivity(ComponentActivity.createIntent(PurchaseFragment.class));
            }
        });
    }
}
