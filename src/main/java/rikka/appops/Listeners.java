/*
 * Groups two callback interfaces. One receives alerts, messages, updates, removals and lock
 * changes for service tasks and can issue url requests. The other reports the start, success or
 * error of a download task.
 */
package rikka.appops;

public interface Listeners {

  interface ServiceListener {

    void onAlert(String alert);

    void onMessage(String message);

    boolean canHandle(ServiceTask task);

    void onUpdated(ServiceTask task, String message, int result);

    void setLocked(boolean async);

    void onRequest(String url, Listeners.DownloadCallback callback, long timeout);

    void onRemoved(ServiceTask task);
  }

  interface DownloadCallback {

    void onStart(DownloadTask task);

    void onSuccess(DownloadTask task);

    void onError(DownloadTask task, Exception exception);
  }
}
