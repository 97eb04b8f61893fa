package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

/**
 * A named set of op modes that can be applied to apps. Kept by TemplateStore in templates.bin and
 * carried in backups.
 */
public final class Template implements Parcelable {
    private String title;
    private final List<GroupOpEntry> entries;

    public Template(String title) {
        this.title = title;
        this.entries = new ArrayList<>();
    }

    public Template(Template template) {
        this.title = template.title;
        this.entries = new ArrayList<>();
        for (GroupOpEntry entry : template.entries) {
            this.entries.add(new GroupOpEntry(entry));
        }
    }

    private Template(Parcel in) {
        this.title = in.readString();
        this.entries = in.createTypedArrayList(GroupOpEntry.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GroupOpEntry> getEntries() {
        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(entries);
    }

    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    /**
     * One op and the mode the template gives it. isSticky marks ops the user has not set.
     */
    public static class GroupOpEntry extends OpEntryCompat {
        public GroupOpEntry(int op, int mode) {
            super(op, mode);
        }

        public GroupOpEntry(OpEntryCompat entry) {
            super(entry);
        }

        public GroupOpEntry(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<GroupOpEntry> CREATOR = new Parcelable.Creator<GroupOpEntry>() {
            @Override
            public GroupOpEntry createFromParcel(Parcel source) {
                return new GroupOpEntry(source);
            }

            @Override
            public GroupOpEntry[] newArray(int size) {
                return new GroupOpEntry[size];
            }
        };
    }
}
