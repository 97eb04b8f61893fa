/*
 * Activity that runs a self-test on demand and shows it as a text report. The first button emits
 * device, app-version and working-mode lines, then the app-op entries the system reports for this
 * app's own uid, appending each line to the output view as it arrives. The other two buttons share
 * the report by email or copy it to the clipboard. All three buttons are disabled while a run is
 * in progress and re-enabled when it completes or fails.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.utils.IntentUtils;
import rikka.shell.ShellInfo;

public class AvailabilityTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the report text; it is cleared at the start of each run.
     */
    private TextView outputView;

    @Override
    public void onClick(View v) {
        // The emitter runs on an io thread, while each appended line and the final callbacks run
        // on the main thread, where the views are touched.
        disposeBag.add(
                Observable.<String>create(e -> {
                    e.onNext("Android Version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n");
                    e.onNext("Device Model: " + Build.MODEL + "\n");
                    e.onNext("Device Manufacturer: " + Build.MANUFACTURER + "\n");
                    e.onNext("App Version: 3.1.1.r956.eec61b4 (956)\n\n");

                    // Working mode 1 adds a root shell line ahead of the mode line below.
                    if (Prefs.getWorkingMode() == 1) {
                        e.onNext("ROOT (" + ShellInfo.describe(false) + ")\n");
                    }

                    // Mode numbers map to fixed labels. Mode 1 also lists the supported ABIs
                    // separated by spaces, for example "Anycall (arm64-v8a armeabi-v7a)"; an
                    // unlisted value adds no line.
                    switch (Prefs.getWorkingMode()) {
                        case 1:
                            StringBuilder abis = new StringBuilder();
                            for (String abi : Build.SUPPORTED_ABIS) {
                                abis.append(abi).append(' ');
                            }
                            e.onNext("Anycall (" + abis.toString().trim() + ")\n");
                            break;
                        case 4:
                            e.onNext("Device policy manager\n");
                            break;
                        case 2:
                            e.onNext("System plugin\n");
                            break;
                        case 3:
                            e.onNext("Shizuku mode\n");
                            break;
                        default:
                    }

                    e.onNext("\ngetPackageOp(\"rikka.appops\")\n");
                    // A failing query writes only its message to the output and does not end the
                    // stream, so "test finished" and completion still follow.
                    try {
                        List<AppOpsManager.PackageOps> packages = AppOpsServiceHolder.APP_OPS.get().getOpsForPackage(android.os.Process.myUid(), "rikka.appops", null);
                        for (AppOpsManager.PackageOps ops : packages) {
                            for (AppOpsManager.OpEntry entry : ops.getOps()) {
                                // Each entry is rendered through OpEntryCompat from its op code
                                // and mode, one line per entry.
                                e.onNext(new OpEntryCompat(entry.getOp(), entry.getMode()).toString() + '\n');
                            }
                        }
                    } catch (Exception it) {
                        e.onNext(it.getMessage());
                    }

                    e.onNext("\ntest finished");
                    e.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(outputView::append,
                                throwable -> {
                                    // Reached only when an exception escapes the emitter; the
                                    // throwable's text is appended after whatever lines already
                                    // arrived.
                                    outputView.append("\n" + throwable + "\n");
                                    findViewById(android.R.id.button1).setEnabled(true);
                                    findViewById(android.R.id.button2).setEnabled(true);
                                    findViewById(android.R.id.button3).setEnabled(true);
                                },
                                () -> {
                                    // Completion and the error callback both re-enable the
                                    // buttons.
                                    findViewById(android.R.id.button1).setEnabled(true);
                                    findViewById(android.R.id.button2).setEnabled(true);
                                    findViewById(android.R.id.button3).setEnabled(true);
                                },
                                disposable -> {
                                    // Runs on subscribe, before any line is emitted: the previous
                                    // report is cleared and all three buttons are disabled, so a
                                    // second run cannot start until this one ends.
                                    outputView.setText("");
                                    findViewById(android.R.id.button1).setEnabled(false);
                                    findViewById(android.R.id.button2).setEnabled(false);
                                    findViewById(android.R.id.button3).setEnabled(false);
                                })
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        outputView = findViewById(android.R.id.text1);

        findViewById(android.R.id.button1).setOnClickListener(this);
        // Sends the current report text as an email draft with a fixed subject, started through
        // IntentUtils.
        findViewById(android.R.id.button2).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "App Ops availability test");
            intent.putExtra(Intent.EXTRA_TEXT, outputView.getText());
            IntentUtils.startOtherActivity(v.getContext(), intent);
        });
        // Copies whatever text is in the output view, whether the run is finished or not.
        findViewById(android.R.id.button3).setOnClickListener(v -> ClipboardUtils.copy(v.getContext(), outputView.getText()));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
