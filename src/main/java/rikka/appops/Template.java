package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import rikka.appops.app.OpEntryCompat;
import rikka.appops.model.OpsTemplate;

/**
 * A named set of op modes that can be applied to apps (the OpsTemplate of the older screens and
 * JSON backups). Kept by TemplateStore in templates.bin and carried in backups.
 */
public final class Template extends OpsTemplate {

    public Template(String title) {
        super(title);
    }

    public Template(Template template) {
        super(template.title);
        for (GroupOpEntry entry : template.getEntries()) {
            this.opEntries.add(new GroupOpEntry(entry));
        }
    }

    @SuppressWarnings("unchecked")
    private Template(Parcel in) {
        super(in.readString());
        in.readTypedList((List) this.opEntries, GroupOpEntry.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The entries, as the op entries of OpsTemplate that a Template holds. */
    @SuppressWarnings("unchecked")
    public List<GroupOpEntry> getEntries() {
        return (List) opEntries;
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
    public static class GroupOpEntry extends OpsTemplate.OpEntry {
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
