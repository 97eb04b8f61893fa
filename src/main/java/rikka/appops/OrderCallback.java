package rikka.appops;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to an unlock code sent from UnlockDialog: the dialog stops loading; a verified code
 * (code 0, as CodeEntryDialog reads it) has the purchase state read again.
 */
public final class OrderCallback implements Callback<VerifyResponse> {
    public final UnlockDialog dialog;
    public final boolean renew;
    public final String userId;
    public final String code;

    public OrderCallback(UnlockDialog dialog, boolean renew, String userId, String code) {
        this.dialog = dialog;
        this.renew = renew;
        this.userId = userId;
        this.code = code;
    }

    @Override
    public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {
        dialog.setLoading(false);
        if (response.isSuccessful() && response.body() != null && response.body().code == 0) {
            AppGlobals.scheduleRefresh();
        }
    }

    @Override
    public void onFailure(Call<VerifyResponse> call, Throwable t) {
        dialog.setLoading(false);
    }
}
