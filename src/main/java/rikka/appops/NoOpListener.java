/*
 * ServiceListener whose callbacks all do nothing and whose canHandle reports false for every
 * service. It is not final, so a subclass can override only the callbacks it needs.
 */
package rikka.appops;

public class NoOpListener implements Listeners.ServiceListener {

    @Override
    public boolean canHandle(Service service) {
        return false;
    }

    @Override
    public void setLocked(boolean enabled) {

    }

    @Override
    public void onUpdated(Service service, String param, int responseCode) {

    }

    @Override
    public void onRemoved(Service service) {

    }

    @Override
    public void onAlert(String msg) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onRequest(String msg, Listeners.DownloadCallback callback, long timeout) {

    }
}
