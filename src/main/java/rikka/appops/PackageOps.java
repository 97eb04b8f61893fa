/*
 * Models one package's app-op entries, identified by package name and uid. It is sent between
 * processes as a Parcelable, and Gson handles the annotated fields. Lookups scan the entry list by
 * op code. createOp, putOp and getOrCreateOp add an entry only when its op is absent, so an op
 * appears at most once if every addition goes through them. Equality and hashing use only the name
 * and uid; entries are ignored.
 */
package rikka.appops;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import rikka.appops.app.OpEntryCompat;

public final class PackageOps implements Parcelable {

	/**
	 * Parcels are read back through PackageOpsCreator, which calls the Parcel constructor.
	 */
	public static final Creator<PackageOps> CREATOR = new PackageOpsCreator();

	/**
	 * With alternate, Gson also accepts the mPackageName key on input; output always uses
	 * packageName. The entries field works the same way with mEntries.
	 */
	@SerializedName(value = "packageName", alternate = {"mPackageName"})
	@Expose
	private final String packageName;

	@SerializedName(value = "entries", alternate = {"mEntries"})
	@Expose
	private final List<OpEntryCompat> entries;

	public final int uid;

	/**
	 * A linear scan that compares op codes; an empty list returns false.
	 */
	public static boolean containsOp(int paramInt, List<? extends OpEntryCompat> paramList) {
		Iterator<? extends OpEntryCompat> iterator = paramList.iterator();
		while (iterator.hasNext()) {
			if (((OpEntryCompat)iterator.next()).getOp() == paramInt)
				return true; 
		} 
		return false;
	}

	@Override
	public final  int describeContents() {
		return 0;
	}

	@Override
	public final  boolean equals(Object paramObject) {
		boolean bool = true;
		if (this == paramObject)
			return true; 
		if (paramObject == null || PackageOps.class != paramObject.getClass())
			return false; 
		PackageOps packageOps = (PackageOps)paramObject;
		// Entries are not compared, so two objects with the same name and uid but different ops
		// are equal; hashCode uses the same two fields to match.
		if (this.uid != packageOps.uid || !Objects.equals(this.packageName, packageOps.packageName))
			bool = false; 
		return bool;
	}

	@Override
	public final  int hashCode() {
		return Objects.hash(this.packageName, this.uid);
	}

	@Override
	public final  String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PackageOps{");
        stringBuilder.append(this.uid);
        stringBuilder.append(":");
        stringBuilder.append(this.packageName);
        stringBuilder.append(" ");
        stringBuilder.append(this.entries);
        stringBuilder.append("}");
        return stringBuilder.toString();
	}

	@Override
	public final  void writeToParcel(Parcel paramParcel, int paramInt) {
		// The write order (name, uid, count, then each entry) must match the read order in the
		// Parcel constructor.
		paramParcel.writeString(this.packageName);
		paramParcel.writeInt(this.uid);
		paramParcel.writeInt(this.entries.size());
		for (int i = 0; i < this.entries.size(); i++)
			((OpEntryCompat)this.entries.get(i)).writeToParcel(paramParcel, paramInt); 
	}

	public PackageOps(String paramString, int paramInt, ArrayList<OpEntryCompat> paramArrayList) {
		this.packageName = paramString;
		this.uid = paramInt;
		// The caller's list is kept rather than copied, so later changes to it show through
		// getEntries and the lookups.
		this.entries = (List<OpEntryCompat>)paramArrayList;
	}

	public PackageOps(Parcel paramParcel) {
		this.packageName = paramParcel.readString();
		this.uid = paramParcel.readInt();
		// A fresh ArrayList is used so the add methods can grow it.
		this.entries = new ArrayList<OpEntryCompat>();
		int i = paramParcel.readInt();
		for (int j = 0; j < i; j++)
			this.entries.add(OpEntryCompat.CREATOR.createFromParcel(paramParcel)); 
	}

	public final boolean hasOp(int paramInt) {
		return containsOp(paramInt, this.entries);
	}

	public final List<OpEntryCompat> getEntries() {
		// Returns the live list; adding to it directly skips the duplicate checks in createOp and
		// putOp.
		return this.entries;
	}

	public final OpEntryCompat getOp(int paramInt) {
		// Loops over a snapshot copy, so a change to entries during the loop does not disturb it.
		for (OpEntryCompat opEntryCompat : new ArrayList<OpEntryCompat>(this.entries)) {
			if (opEntryCompat.getOp() == paramInt)
				return opEntryCompat;
		}
		return null;
	}

	/**
	 * Builds a new list and rebuilds each entry through the OpEntryCompat constructor that takes
	 * an entry. Adding or removing entries on the copy leaves this object's list unchanged.
	 */
	public final PackageOps copy() {
		ArrayList<OpEntryCompat> arrayList = new ArrayList();
		Iterator<OpEntryCompat> iterator = this.entries.iterator();
		while (iterator.hasNext())
			arrayList.add(new OpEntryCompat((OpEntryCompat)iterator.next())); 
		return new PackageOps(this.packageName, this.uid, arrayList);
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final OpEntryCompat getOrCreateOp(int paramInt) {
        // Returns the existing entry when present. Otherwise creates one with the op's default
        // mode; as with createOp, the result is null when the op is invalid.
        OpEntryCompat opEntryCompat = getOp(paramInt);
        if (opEntryCompat != null)
            return opEntryCompat;
        return createOp(paramInt, AppOpsUtils.getDefaultMode(paramInt));
	}

	// Returns null if the op is not valid or is already present.
	public final OpEntryCompat createOp(int paramInt1, int paramInt2) {
		if (!AppOpsUtils.isValidOp(paramInt1))
			return null;
		// Example: if op 5 is already present, createOp(5, m) returns null and leaves entries
		// alone; use getOrCreateOp to get the existing entry instead.
		if (!hasOp(paramInt1)) {
			OpEntryCompat opEntryCompat = new OpEntryCompat(paramInt1, paramInt2);
			this.entries.add(opEntryCompat);
			return opEntryCompat;
		} 
		return null;
	}

	public final void putOp(OpEntryCompat paramOpEntryCompat) {
		// An entry whose op is already present is silently dropped, and the existing entry stays.
		if (!hasOp(paramOpEntryCompat.getOp()))
			this.entries.add(paramOpEntryCompat); 
	}

	public final void removeOp(int paramInt) {
		OpEntryCompat opEntryCompat = getOp(paramInt);
		// Does nothing when the op is absent.
		if (opEntryCompat != null)
			this.entries.remove(opEntryCompat); 
	}
}
