package rikka.appops;

import java.util.ArrayList;
import java.util.List;

/** One group's merged mode while op modes are turned into permission states. */
public final class PermissionState {

    public final PermissionGroup group;
    /** The group's permissions that an op of the request stands for. */
    public final List<String> origPermissions = new ArrayList<>();
    /** The merged mode; -1 until an op gives one. */
    public int mode = -1;

    public PermissionState(PermissionGroup group) {
        this.group = group;
    }
}
