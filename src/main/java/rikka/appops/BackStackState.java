/*
 * Captures a fragment back-stack transaction as flat values that can go into a Parcel, and
 * rebuilds them from one. The first constructor reads a BackStackRecord and flattens each op into
 * ints in opData, alongside per-op tag and state arrays. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR is a
 * BackStackStateCreator, which Android uses to call the Parcel constructor.
 */
package rikka.appops;

import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

@SuppressLint("BanParcelableUsage")
public final class BackStackState implements Parcelable {

    /**
     * Six ints per op, laid end to end, so op i occupies indexes 6*i through 6*i+5; two ops give a
     * 12-int array.
     */
    public final int[] opData;
    /**
     * One entry per op, indexed in step with oldStates and newStates; the entry is null where the
     * op had no fragment.
     */
    public final ArrayList<String> fragmentTags;
    public final int[] oldStates;
    public final int[] newStates;
    public final int transition;
    public final String name;
    public final int transitionStyle;
    public final int breadCrumbTitleRes;
    public final CharSequence breadCrumbTitle;
    public final int breadCrumbShortTitleRes;
    public final CharSequence breadCrumbShortTitle;
    public final ArrayList<String> sharedElementSourceNames;
    public final ArrayList<String> sharedElementTargetNames;
    public final boolean reorderingAllowed;

    /**
     * Throws IllegalStateException unless the record was added to the back stack. The
     * shared-element name lists are kept by reference, not copied.
     */
    public BackStackState(BackStackRecord fragmentTransaction) {
        int numOps = fragmentTransaction.ops.size();
        this.opData = new int[numOps * 6];

        if (!fragmentTransaction.addToBackStack) {
            throw new IllegalStateException("Not on back stack");
        }

        this.fragmentTags = new ArrayList<String>(numOps);
        this.oldStates = new int[numOps];
        this.newStates = new int[numOps];
        int pos = 0;
        for (int i = 0; i < numOps; i++) {
            FragmentTransaction.Op op = fragmentTransaction.ops.get(i);

            // six ints per op: command, expanded flag and the four animations
            int dataPos = pos + 1;
            this.opData[pos] = op.cmd;
            Fragment r = op.fragment;
            this.fragmentTags.add(r != null ? r.mWho : null);
            int[] data = this.opData;
            data[dataPos++] = op.fromExpandedOp ? 1 : 0;
            data[dataPos++] = op.enterAnim;
            data[dataPos++] = op.exitAnim;
            data[dataPos++] = op.popEnterAnim;
            data[dataPos++] = op.popExitAnim;
            // Both states are stored as enum ordinals so they fit in int arrays; reading them back
            // depends on the enum's declaration order staying the same.
            this.oldStates[i] = op.oldMaxState.ordinal();
            this.newStates[i] = op.currentMaxState.ordinal();
            // pos now sits six past where this op began, at the next op's command slot.
            pos = dataPos;
        }

        this.transition = fragmentTransaction.transition;
        this.name = fragmentTransaction.name;
        this.transitionStyle = fragmentTransaction.index;
        this.breadCrumbTitleRes = fragmentTransaction.breadCrumbTitleRes;
        this.breadCrumbTitle = fragmentTransaction.breadCrumbTitleText;
        this.breadCrumbShortTitleRes = fragmentTransaction.breadCrumbShortTitleRes;
        this.breadCrumbShortTitle = fragmentTransaction.breadCrumbShortTitleText;
        this.sharedElementSourceNames = fragmentTransaction.sharedElementSourceNames;
        this.sharedElementTargetNames = fragmentTransaction.sharedElementTargetNames;
        this.reorderingAllowed = fragmentTransaction.reorderingAllowed;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change on one side must
     * be mirrored on the other, or every later field is read from the wrong position.
     */
    public BackStackState(Parcel in) {
        this.opData = in.createIntArray();
        this.fragmentTags = in.createStringArrayList();
        this.oldStates = in.createIntArray();
        this.newStates = in.createIntArray();
        this.transition = in.readInt();
        this.name = in.readString();
        this.transitionStyle = in.readInt();
        this.breadCrumbTitleRes = in.readInt();
        // TextUtils.CHAR_SEQUENCE_CREATOR pairs with TextUtils.writeToParcel, so a title that is a
        // styled CharSequence is not cut down to a plain String.
        this.breadCrumbTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.breadCrumbShortTitleRes = in.readInt();
        this.breadCrumbShortTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.sharedElementSourceNames = in.createStringArrayList();
        this.sharedElementTargetNames = in.createStringArrayList();
        // The flag travels as an int, and any nonzero value reads as true.
        this.reorderingAllowed = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(this.opData);
        dest.writeStringList(this.fragmentTags);
        dest.writeIntArray(this.oldStates);
        dest.writeIntArray(this.newStates);
        dest.writeInt(this.transition);
        dest.writeString(this.name);
        dest.writeInt(this.transitionStyle);
        dest.writeInt(this.breadCrumbTitleRes);
        TextUtils.writeToParcel(this.breadCrumbTitle, dest, 0);
        dest.writeInt(this.breadCrumbShortTitleRes);
        TextUtils.writeToParcel(this.breadCrumbShortTitle, dest, 0);
        dest.writeStringList(this.sharedElementSourceNames);
        dest.writeStringList(this.sharedElementTargetNames);
        dest.writeInt(this.reorderingAllowed ? 1 : 0);
    }

    public static final Parcelable.Creator<BackStackState> CREATOR = new BackStackStateCreator();
}
