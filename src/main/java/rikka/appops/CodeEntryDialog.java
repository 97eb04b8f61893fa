/*
 * show builds the dialog; its OK button trims the input and sends it to registerRedeemCode or
 * registerAlipayOrder with the package name and account "unlock". A new instance of this class is
 * the request's callback and keeps the activity for the answer. Both outcomes end in showResult,
 * which opens a second dialog on the UI thread.
 */
package rikka.appops;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for a redeem code or an Alipay order number and has the payment server register it. The
 * answer is shown to the user; a verified one makes the purchase state refresh.
 */
public final class CodeEntryDialog implements Callback<VerifyResponse> {
    public final Activity activity;

    public CodeEntryDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * title is a string resource; redeem picks the redeem-code endpoint, false the Alipay order
     * one.
     */
    public static void show(Fragment host, int title, boolean redeem) {
        Activity activity = host.requireActivity();
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String code = input.getText().toString().trim();
                    // An empty or blank entry closes the dialog without a request.
                    if (code.isEmpty()) {
                        return;
                    }
                    String packageName = AppGlobals.application.getPackageName();
                    (redeem ? AppGlobals.paymentService.registerRedeemCode(packageName, "unlock", code)
                            : AppGlobals.paymentService.registerAlipayOrder(packageName, "unlock", code))
                            .enqueue(new CodeEntryDialog(activity));
                })
                .show();
    }

    @Override
    public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {
        // Only a successful HTTP answer with body code 0 counts; an error status, a missing body
        // or any other code is shown as refused.
        boolean verified = response.isSuccessful() && response.body() != null && response.body().code == 0;
        if (verified) {
            AppGlobals.scheduleRefresh();
        }
        showResult(verified ? R.string.payment_code_verified : R.string.payment_code_refused);
    }

    @Override
    public void onFailure(Call<VerifyResponse> call, Throwable t) {
        // A network failure looks the same to the user as a refusal, and nothing is refreshed.
        showResult(R.string.payment_code_refused);
    }

    private void showResult(int message) {
        activity.runOnUiThread(() -> {
            // No dialog is opened for an activity that is finishing by the time the answer
            // arrives.
            if (!activity.isFinishing()) {
                new MaterialAlertDialogBuilder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
