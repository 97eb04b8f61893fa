// Stand-in for the privileged service's client library (Shizuku): runs a user service that the app
// asks for. The real one starts the class in a new process of the privileged server (root or adb);
// here the server runs in this process, so the class is made here with this host's context and its
// binder handed to the connection.
package rikka.shizuku;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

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
            service = (IBinder) serviceClass.getConstructor(Context.class).newInstance(ActivityThread.currentApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + args.componentName, e);
        }
        connection.onServiceConnected(args.componentName, service);
    }
}
