package rikka.appops;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the older screens: the app's locale and theme (BaseThemedActivity) and disposeBag, the
 * background work the screen started, disposed when the screen goes.
 */
public class BaseActivity extends BaseThemedActivity {
    public final CompositeDisposable disposeBag = new CompositeDisposable();

    @Override
    public void onDestroy() {
        disposeBag.dispose();
        super.onDestroy();
    }
}
