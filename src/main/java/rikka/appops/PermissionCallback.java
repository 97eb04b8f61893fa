/*
 * Passes a permission result code to the activity's onRequestPermissionsResult, wrapped in
 * single-element arrays with a fixed permission name.
 */
package rikka.appops;

public final class PermissionCallback implements OsSupport.PermissionResultListener {
    public final AppOpsActivity listener;

    public PermissionCallback(AppOpsActivity appOpsActivity) {
        super();
        this.listener = appOpsActivity;
    }

    @Override
    public void onPermissionResult(int requestCode, int resultCode) {
        this.listener.onRequestPermissionsResult(requestCode, new String[]{"moe.shizuku.manager.permission.API_V23"}, new int[]{resultCode});
    }
}
