/*
 * Loads a Base64-encoded JSON backup from the intent's content URI on a background scheduler, then
 * filters and remaps it on the main thread before showing its packages in a list. While the read
 * runs, a non-cancelable progress dialog is shown; it is dismissed when the chain finishes unless
 * the activity is already finishing. A failed read or a backup that fails the checks in
 * applyBackup shows a toast and closes the screen. In apply mode the user can change which
 * packages are selected and start a restore through WorkerService. The progressDialog field is
 * shared: onApplyClick replaces it, and the static accessors read or clear it from outside.
 */
package rikka.appops.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rikka.appops.AppBarActivity;
import rikka.appops.AppUtils;
import rikka.appops.Backup;
import rikka.appops.BackupPackageViewHolder;
import rikka.appops.BackupPreviewAdapter;
import rikka.appops.BackupPreviewPayloads;
import rikka.appops.CreatorPool;
import rikka.appops.R;
import rikka.appops.RestoreCallback;
import rikka.appops.app.AppOpsManagerCompat;
import rikka.appops.aw;
import rikka.appops.d60;
import rikka.appops.ix;
import rikka.appops.m40;
import rikka.appops.mv;
import rikka.appops.n40;
import rikka.appops.nv;
import rikka.appops.p40;
import rikka.appops.q40;
import rikka.appops.qv;
import rikka.appops.service.WorkerService;
import rikka.appops.sw;
import rikka.appops.vv;
import rikka.appops.y5;
import rikka.material.widget.BorderRecyclerView;

public class BackupPreviewActivity extends AppBarActivity {
  /**
   * Comes from the EXTRA_APPLY_MODE intent extra. When false, the bottom navigation is hidden and
   * no options menu is shown.
   */
  public boolean applyMode;

  public BorderRecyclerView recyclerView;
  public BackupPreviewAdapter adapter;
  public ProgressDialog progressDialog;
  public TextView applyButton;

  // the dialog argument is not used, the field is always cleared
  public static ProgressDialog clearProgressDialog(BackupPreviewActivity activity, ProgressDialog dialog) {
    activity.progressDialog = null;
    return null;
  }

  public static ProgressDialog getProgressDialog(BackupPreviewActivity activity) {
    return activity.progressDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(2131492892);
    recyclerView = findViewById(android.R.id.list);

    adapter = new BackupPreviewAdapter();
    recyclerView.setAdapter(adapter);
    // The app bar is raised whenever the list is not scrolled to its top edge.
    recyclerView.getBorderViewDelegate().摸鱼儿 = this::onBorderChanged;
    AppUtils.setupList(recyclerView, true, true);
    applyMode = getIntent().getBooleanExtra("rikka.appops.intent.extra.EXTRA_APPLY_MODE", false);

    if (!applyMode) {
      findViewById(R.id.navigation).setVisibility(View.GONE);
    }

    if (呜呜呜() != null) 呜呜呜().只是路过的魔法少女(true);
    // Without a data URI there is nothing to read. The check runs before the progress dialog is
    // created, so no dialog is left open when the activity finishes.
    if (getIntent().getData() == null) {
      finish();
      return;
    }
    Uri data = getIntent().getData();

    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(2131755088));
    progressDialog.setCancelable(false);
    progressDialog.show();

    // readBackup runs inside the callable on the scheduler in ioScheduler, and its result is
    // delivered on mainScheduler. The view updates in applyBackup therefore run on the main
    // thread.
    Callable<Backup> callable = () -> readBackup(data);
    sw.没收舌头(callable, "callable is null");
    n40 source = new n40<>(callable);
    mv ioScheduler = d60.没收舌头;
    sw.没收舌头(ioScheduler, "scheduler is null");
    q40 subscribeOn = new q40<>(source, ioScheduler);
    mv mainScheduler = qv.摸鱼儿();
    sw.没收舌头(mainScheduler, "scheduler is null");
    p40 observeOn = new p40<>(subscribeOn, mainScheduler);
    // Runs after both success and error. It is skipped when the activity is finishing.
    vv onFinally = () -> {
      if (isFinishing()) return;
      ProgressDialog dialog = progressDialog;
      if (dialog != null) dialog.dismiss();
    };
    sw.没收舌头(onFinally, "onFinally is null");
    nv single = new m40<>(observeOn, onFinally);
    aw<Backup> onSuccess = this::applyBackup;
    // On a read or parse error the stack trace is logged, a toast is shown, and the screen closes.
    aw<Throwable> onError = e -> {
      e.printStackTrace();
      if (isFinishing()) return;
      Toast.makeText(this, 2131755121, Toast.LENGTH_SHORT).show();
      finish();
    };
    sw.没收舌头(onSuccess, "onSuccess is null");
    sw.没收舌头(onError, "onError is null");
    ix observer = new ix<>(onSuccess, onError);
    single.摸鱼儿(observer);
    // The observer is added to the activity's disposables, which keeps the subscription tied to
    // the activity.
    disposables.好饿呀(observer);

    applyButton = findViewById(android.R.id.button1);
    applyButton.setOnClickListener(this::onApplyClick);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131558402, menu);
    // The menu is shown only in apply mode and only after applyBackup has set adapter.backup.
    // invalidateOptionsMenu is called there so this check runs again once loading ends.
    return applyMode && adapter.backup != null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      // Selects every package and refreshes all rows with only the SELECTION payload. The button
      // then shows the count and is disabled when the count is zero.
      case R.id.action_select_all: {
        adapter.selected.clear();
        adapter.selected.addAll(adapter.backup.packages);
        adapter.摸鱼儿.好饿呀(0, adapter.摸鱼儿(), BackupPreviewPayloads.SELECTION);
        applyButton.setText(getString(2131755420, adapter.selected.size()));
        applyButton.setEnabled(adapter.selected.size() > 0);
        return true;
      }
      case R.id.action_select_invert: {
        // Builds the complement of the current selection. For example, with 5 packages and 2
        // selected, 3 are selected afterwards.
        ArrayList<AppOpsManagerCompat.PackageOps> selectList = new ArrayList<>();
        for (AppOpsManagerCompat.PackageOps item2 : adapter.backup.packages) {
          if (!adapter.selected.contains(item2)) {
            selectList.add(item2);
          }
        }
        adapter.selected.clear();
        adapter.selected.addAll(selectList);
        adapter.摸鱼儿.好饿呀(0, adapter.摸鱼儿(), BackupPreviewPayloads.SELECTION);
        applyButton.setText(getString(2131755420, adapter.selected.size()));
        applyButton.setEnabled(adapter.selected.size() > 0);
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  public void onApplyClick(View view) {
    Intent intent = WorkerService.createRestoreBackupIntent(BackupPreviewActivity.this, new RestoreCallback(this, null));
    // The previous dialog in the field is replaced. getProgressDialog and clearProgressDialog then
    // act on this determinate restore dialog, which starts at 0 of 1.
    progressDialog = new ProgressDialog(BackupPreviewActivity.this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setIndeterminate(false);
    progressDialog.setTitle(getString(2131755175));
    progressDialog.setProgress(0);
    progressDialog.setMax(1);
    progressDialog.setCancelable(false);
    progressDialog.show();

    y5.表以为酱就赢啦(BackupPreviewActivity.this, intent);
  }

  public void onBorderChanged(boolean onTop, boolean onBottom, boolean onLeft, boolean onRight) {
    getAppBarWrapper().appBarLayout.setRaised(!onTop);
  }

  public Backup readBackup(Uri data) throws Exception {
    InputStream inputStream = null;
    DataInputStream dataInputStream = null;
    try {
      // The first read takes only 3 bytes for the format check. Later reads fill up to the whole
      // buffer.
      byte[] buffer = new byte[8196];
      inputStream = getContentResolver().openInputStream(data);
      if (inputStream != null) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        dataInputStream = new DataInputStream(inputStream);

        int length;

        // The backup must be at least 3 bytes, and those bytes, read as Base64, must decode to the
        // two characters that open a JSON object with a quoted key. Any other input returns null
        // without reading further.
        length = dataInputStream.read(buffer, 0, 3);
        if (length == 3
                && "{\"".equals(new String(Base64.decode(buffer, Base64.DEFAULT), StandardCharsets.UTF_8))) {
          // The 3 checked bytes are kept, so the full Base64 text is decoded as one piece later.
          byteArrayOutputStream.write(buffer, 0, length);
        } else {
          //File doesn't start with "{\"", is this really a backup file?
          return null;
        }
        while ((length = dataInputStream.read(buffer, 0, buffer.length)) != -1) {
          byteArrayOutputStream.write(buffer, 0, length);
        }

        // The whole stream is decoded only after it has been read completely. A decoding or
        // parsing failure is caught below and gives null.
        String json = new String(Base64.decode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8);
        Backup backup = Backup.PARSER.没收舌头(json, Backup.class);
        // The device info of this device replaces whatever the parsed backup held.
        backup.deviceInfo = AppUtils.getDeviceInfo(this);
        return backup;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // dataInputStream only exists when inputStream was opened, so both are closed under this one
      // check.
      if (inputStream != null) {
        try {
          inputStream.close();
          if (dataInputStream != null) {
            dataInputStream.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  public void applyBackup(Backup backup) throws Exception {
    if (isFinishing()) return;
    boolean success = false;
    // A null backup, or one whose packages and packageNames lists differ in size, counts as a
    // failure.
    if (backup != null && backup.packages.size() == backup.packageNames.size()) {
      try {
        // The loop walks a copy of the list, so removing entries from backup.packages during the
        // loop does not disturb it.
        for (AppOpsManagerCompat.PackageOps packageOps : new ArrayList<>(backup.packages)) {
          String packageName = packageOps.packageName;
          // These four system package names are always dropped from the restore set.
          if ("android".equals(packageName) || "media".equals(packageName)
                  || "audioserver".equals(packageName) || "cameraserver".equals(packageName)) {
            backup.packages.remove(packageOps);
            continue;
          }
          ArrayList<AppOpsManagerCompat.OpEntry> opEntries = new ArrayList<>(packageOps.ops);
          packageOps.ops.clear();
          for (AppOpsManagerCompat.OpEntry opCode : opEntries) {
            // A stored op code is an index into the backup's opNames. Each op is mapped back to a
            // name, then to this device's op code, so the backup does not depend on one platform's
            // numbering.
            int op = AppOpsManagerCompat.nameToOp(backup.opNames.get(opCode.op));
            String opStr =  AppOpsManagerCompat.modeToName(opCode.mode);
            // An op whose name this device does not know (-1), or whose mode has no name, is
            // dropped.
            if (op == -1 || opStr == null) continue;

            packageOps.ops.add(new AppOpsManagerCompat.OpEntry(op, opCode.mode));
          }
          packageOps.ops.sort(AppUtils::compareOpEntries);
          // A package left with no restorable ops is removed, so it is neither listed nor
          // selected.
          if (packageOps.ops.isEmpty()) {
            backup.packages.remove(packageOps);
          }
        }
        // Any exception during filtering leaves success false, and the failure branch below runs.
        success = true;
      } catch (Exception e) {
        // ignore
      }
    }

    if (success) {
      // The filtered backup is stored in the cache under the key "restore".
      AppUtils.getCache().put("restore", backup);

      BackupPreviewAdapter adapter = this.adapter;
      ((CreatorPool) adapter.creatorPool).register(AppOpsManagerCompat.PackageOps.class, BackupPackageViewHolder.FACTORY);
      adapter.backup = backup;
      // All remaining packages start selected, and the button text shows their count.
      adapter.selected.addAll(backup.packages);
      adapter.items.addAll(backup.packages);
      adapter.摸鱼儿.没收舌头();
      applyButton.setText(getString(2131755420, this.adapter.selected.size()));

      // Rebuilds the options menu, because onCreateOptionsMenu only returns true once
      // adapter.backup is set.
      invalidateOptionsMenu();
    } else {
      Toast.makeText(this, 2131755096, Toast.LENGTH_SHORT).show();
      finish();
    }
  }
}
