/*
 * Wraps a host presenter so that notifyPresenter calls notifyChanged on that presenter's target.
 */
package rikka.appops;

public final class PresenterHolder {
    public final Presenter<?> presenter;

    public PresenterHolder(PresenterHost.HostPresenter presenter) {
        this.presenter = presenter;
    }

    public final void notifyPresenter() {
        presenter.target.notifyChanged();
    }
}
