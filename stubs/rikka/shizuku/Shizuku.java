// Stand-in for the privileged service's client library (Shizuku): runs a user service that the app
// asks for. The real one starts the class in a new process of the privileged server (root or adb);
// here the server runs in this process, so the class is made here with this host's context and its
// binder handed to the connection. The real class runs on its process's main thread: a caller on a
// thread without a looper (a background loader) gets it made on a looper thread of its own.
package rikka.shizuku;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class Shizuku {

    public static final class UserServiceArgs {
        final ComponentName componentName;

        public UserServiceArgs(ComponentName componentName) {
            this.componentName = componentName;
        }
    }

    public static void bindUserService(UserServiceArgs args, ServiceConnection connection) {
        IBinder service;
        try {
            Class<?> serviceClass = Class.forName(args.componentName.getClassName());
            FutureTask<IBinder> create = new FutureTask<>(() -> (IBinder) serviceClass.getConstructor(Context.class).newInstance(ActivityThread.currentApplication()));
            if (Looper.myLooper() != null) {
                create.run();
            } else {
                HandlerThread main = new HandlerThread(args.componentName.getShortClassName());
                main.start();
                new Handler(main.getLooper()).post(create);
            }
            service = create.get();
        } catch (ReflectiveOperationException | ExecutionException | InterruptedException e) {
            throw new IllegalStateException("Cannot start " + args.componentName, e);
        }
        connection.onServiceConnected(args.componentName, service);
    }
}
