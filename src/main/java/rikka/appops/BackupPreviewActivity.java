/*
 * Activity that opens a backup from the intent's data URI, lists its package entries for selection
 * and, in apply mode, starts a restore of the selected ones. The backup is read on an io thread
 * behind a non-cancelable dialog. A result that passes convent() goes to the adapter and into the
 * shared-objects map under "restore"; an unreadable file closes the activity with a toast. The
 * menu shows only in apply mode once a backup has loaded, and the select-all and invert actions
 * keep the restore button's count and enabled state in step.
 */
package rikka.appops;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.service.WorkerService;
import rikka.appops.support.BackupHelper;

public class BackupPreviewActivity extends BaseThemedActivity {

    private RecyclerView recyclerView;
    private BackupAdapter adapter;

    private TextView restoreButton;

    /**
     * Holds whichever dialog is currently shown, the loading one or the restore progress one, so
     * that onDestroy can dismiss it.
     */
    ProgressDialog progressDialog;

    private final CompositeDisposable disposeBag = new CompositeDisposable();

    /**
     * Read once from the intent extra in onCreate; it defaults to false.
     */
    private boolean applyMode;

    private void requestAppList() {
        // Horizontal progress starts at 0 of 1. It is not cancelable, so the user cannot leave
        // while the service works.
        // Only the selected packages are restored.
        adapter.getBackup().getOps().retainAll(adapter.getSelected());
        final Intent intent = WorkerService.createRestoreBackupIntent(this, new AppListCallback(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(getString(R.string.fetching_app_list));
        progressDialog.setProgress(0);
        progressDialog.setMax(1);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // ContextCompat uses startForegroundService on API 26+ and a plain startService on older
        // versions.
        ContextCompat.startForegroundService(this, intent);
    }

    private void loadBackup(Uri uri) {
        // The dialog is stored in the field before the read starts, so both doFinally and
        // onDestroy can find it to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.backup_opening));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // An exception thrown by getBackupFromUri, or a null return, ends the Single with an error
        // and reaches the error handler below.
        disposeBag.add(Single.fromCallable(() -> BackupHelper.getBackupFromUri(this, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Once finishing, the activity skips the dismiss and leaves the dialog to
                    // onDestroy.
                    if (isFinishing()) return;

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                })
                .subscribe(result -> {
                    // Once finishing has begun, the result is ignored, so no view, map or toast is
                    // touched.
                    if (isFinishing()) return;

                    // The backup is accepted only when convent() returns true; otherwise bad_file
                    // is shown and the activity closes.
                    if (result != null && result.convent()) {
                        ViewUtils.getSharedObjects().put("restore", result);
                        adapter.setBackup(result);

                        // The button text shows the selected count through restore_format; for
                        // example, 12 selected entries puts 12 into the format.
                        restoreButton.setText(getString(R.string.restore_format, adapter.getSelected().size()));

                        // Rebuilds the menu, because onCreateOptionsMenu shows it only after a
                        // backup exists.
                        invalidateOptionsMenu();
                    } else {
                        Toast.makeText(this, R.string.bad_file, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, e -> {
                    // The stack trace is printed even while finishing; only the toast and finish
                    // are skipped.
                    e.printStackTrace();

                    if (isFinishing()) return;

                    Toast.makeText(this, R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
                    finish();
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_preview);
        recyclerView = findViewById(android.R.id.list);
        adapter = new BackupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);

        applyMode = getIntent().getBooleanExtra("rikka.appops.intent.extra.EXTRA_APPLY_MODE", false);
        if (!applyMode) {
            findViewById(R.id.button_container).setVisibility(View.GONE);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a data URI there is nothing to preview, so the activity finishes before the
        // restore button is looked up.
        if (getIntent().getData() != null) {
            loadBackup(getIntent().getData());
        } else {
            finish();

            return;
        }

        restoreButton = findViewById(android.R.id.button1);
        restoreButton.setOnClickListener(view -> requestAppList());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup_preview, menu);

        // Returning false keeps the inflated menu hidden until apply mode is on and a backup has
        // loaded.
        return isApplyMode() && adapter.getBackup() != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // The selection becomes every entry. updateChecked rebinds all rows with the
                // selection payload, and the button is enabled only when at least one entry is
                // selected.
                adapter.getSelected().clear();
                adapter.getSelected().addAll(adapter.getBackup().getOps());
                adapter.updateChecked(0, adapter.getItemCount(), BackupAdapter.SELECTION_PAYLOAD);

                restoreButton.setText(getString(R.string.restore_format, adapter.getSelected().size()));
                restoreButton.setEnabled(adapter.getSelected().size() > 0);

                return true;
            case R.id.action_select_inverse:
                // Keeps each entry that is not currently selected; with 5 entries and 2 selected,
                // 3 are selected afterwards.
                List<PackageOps> newList = new ArrayList<>();
                for (PackageOps packageOps : adapter.getBackup().getOps()) {
                    if (!adapter.getSelected().contains(packageOps)) {
                        newList.add(packageOps);
                    }
                }

                adapter.getSelected().clear();
                adapter.getSelected().addAll(newList);
                adapter.updateChecked(0, adapter.getItemCount(), BackupAdapter.SELECTION_PAYLOAD);

                restoreButton.setText(getString(R.string.restore_format, adapter.getSelected().size()));
                restoreButton.setEnabled(adapter.getSelected().size() > 0);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Disposing first stops a pending read from calling back; then whichever dialog is still
        // open is dismissed.
        disposeBag.dispose();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean isApplyMode() {
        return applyMode;
    }

    public TextView getRestoreButton() {
        return restoreButton;
    }
}
