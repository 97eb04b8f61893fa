package rikka.appops;

import android.app.AppOpsManager;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions that are granted or revoked together, and the ops that stand for them. */
public final class PermissionGroup {

    public final List<String> permissions;
    public final List<Integer> ops = new ArrayList<>();

    public PermissionGroup(List<String> permissions) {
        this.permissions = permissions;
        for (String permission : permissions) {
            int op = AppOpsManager.permissionToOpCode(permission);
            if (op != AppOpsManager.OP_NONE) {
                ops.add(op);
            }
        }
    }
}
