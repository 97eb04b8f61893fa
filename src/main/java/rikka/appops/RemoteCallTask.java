/*
 * Captures a user id, an ItemInfo, a name and extras so that one remote call on a kg can run later
 * through Callable. call reads the package name from manager.捏尾巴 and passes it to manager.摸鱼儿.乌龟
 * together with the user, the request id, the name and the extras. It returns that call's result,
 * and a RemoteException is thrown on to whoever runs the task.
 */
package rikka.appops;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class RemoteCallTask implements Callable {
    public final kg manager;
    public final int userId;
    public final ItemInfo request;
    public final String name;
    public final Bundle extras;

    public RemoteCallTask(kg manager, int userId, ItemInfo request, String name, rg token, Bundle extras) {

        this.manager = manager;
        this.userId = userId;
        this.request = request;
        this.name = name;
        this.extras = extras;
    }

    @Override
    public final Object call() throws RemoteException {
        kg manager = this.manager;
        int user = this.userId;
        ItemInfo request = this.request;
        String packageName = manager.捏尾巴.getPackageName();
        return manager.摸鱼儿.乌龟(user, packageName, request.getId(), name, this.extras);
    }
}
