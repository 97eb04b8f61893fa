/*
 * Runs a fixed call sequence on the wrapped activity: it fetches the delegate through 嘟嘟噜(), calls
 * one delegate method, passes the key "androidx:appcompat" down the activity's field chain, then
 * calls a second delegate method.
 */
package rikka.appops;

public final class AppCompatStartupTask implements StartupTask {
    public final androidx.appcompat.app.g activity;

    public AppCompatStartupTask(androidx.appcompat.app.g activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        androidx.appcompat.app.g activity = this.activity;
        androidx.appcompat.app.h delegate = activity.嘟嘟噜();
        delegate.变身时间只要零点零一秒的粉红色魔法少女();
        activity.乌龟.尾巴捏捏.点燃尾巴("androidx:appcompat");
        delegate.屠杀所有乌龟();
    }
}
