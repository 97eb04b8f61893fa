package rikka.appops;

import android.content.pm.UserInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of the device: id, name, whether it is the primary user, and its handle. Backups keep
 * the users they were made from.
 */
public final class OpEntry {
    public final int id;
    public final String name;
    public final boolean isDefault;
    public final UserHandle userHandle;

    public OpEntry(int id, String name, boolean isDefault, UserHandle userHandle) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
        this.userHandle = userHandle;
    }

    public static ArrayList<OpEntry> fromUsers(List<UserInfo> users) {
        ArrayList<OpEntry> entries = new ArrayList<>();
        for (UserInfo user : users) {
            entries.add(new OpEntry(user.id, user.name, user.isPrimary(), UserHandle.of(user.id)));
        }
        return entries;
    }
}
