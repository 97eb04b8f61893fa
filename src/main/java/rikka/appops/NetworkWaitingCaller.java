/*
 * Wraps a task executor so that requests wait for connectivity. enqueue runs a request at once
 * when the monitor's flag or any live network reports a connection, and otherwise parks it in
 * pendingCalls. The instance registers as a NetworkMonitor listener at construction and again on
 * flush, and drainPending runs every parked call once the network is reported available. All use
 * of pendingCalls happens under the instance lock, and close unregisters the listener and drops
 * parked calls without running them.
 */
package rikka.appops;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

public final class NetworkWaitingCaller extends ForwardingStream implements NetworkMonitor.NetworkListener {

    /**
     * Holds calls built while offline; as a HashSet it does not keep them in the order they were
     * enqueued.
     */
    public final HashSet<NetworkWaitingCaller.QueuedCall> pendingCalls = new HashSet<>();
    public final NetworkMonitor monitor;

    @Override
    public final void close() throws IOException {
        synchronized (this) {
            monitor.listeners.remove(this);
            pendingCalls.clear();
            super.close();
        }
    }

    public NetworkWaitingCaller(TaskExecutor delegate,
                                NetworkMonitor monitor) {
        super(delegate);
        this.monitor = monitor;
        monitor.listeners.add(this);
    }

    @Override
    public final Call2 enqueue(String url, String serialized,
                               Map<String, String> headers,
                               RequestCallback onSuccess,
                               RequestSpec onError) {
        QueuedCall queued;

        synchronized (this) {
            queued = new NetworkWaitingCaller.QueuedCall(delegate, url, serialized, headers, onSuccess, onError);

            // A false flag is not taken as final: each network the ConnectivityManager knows is
            // checked, and a single connected one is enough to run the call now.
            boolean networkAvailable = monitor.connected.get();
            if (!networkAvailable) {
                // Look for any network that currently reports a live connection
                ConnectivityManager manager = monitor.connectivityManager;
                Network[] allNetworks = manager.getAllNetworks();
                if (allNetworks != null) {
                    for (Network network : allNetworks) {
                        NetworkInfo networkInfo = manager.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            networkAvailable = true;
                            break;
                        }
                    }
                }
            }

            if (networkAvailable) {
                // Runs while the lock is still held, so a concurrent drainPending or close waits
                // until it returns.
                queued.run();
            } else {
                pendingCalls.add(queued);
            }
        }

        // The caller gets the same object whether the call ran now or was parked.
        return queued;
    }

    public final class QueuedCall extends QueuedRequest {

        protected QueuedCall(TaskExecutor executor,
                             String url,
                             String serialized,
                             Map<String, String> headers,
                             RequestCallback onSuccess,
                             RequestSpec onError) {
            super(executor, url, serialized, headers, onSuccess, onError);
        }
    }

    @Override
    public final void drainPending(boolean isNetworkAvailable) {
        synchronized (this) {
            // Parked calls run only on a true availability signal; a false signal leaves them
            // queued.
            if (isNetworkAvailable && pendingCalls.size() > 0) {
                pendingCalls.size();
                //start all calls in queue
                for (final QueuedCall call : pendingCalls) {
                    call.run();
                }
                // Cleared after the loop rather than inside it, because removing during iteration
                // would throw ConcurrentModificationException.
                pendingCalls.clear();
            }
        }
    }

    @Override
    public final void flush() {
        // Re-adds the listener, which close removes, before delegating.
        monitor.listeners.add(this);
        super.flush();
    }
}
