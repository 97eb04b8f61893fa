/*
 * Abstract base for Parcelable types; declares no members of its own.
 */
package rikka.appops;

import android.os.Parcelable;

public abstract class ParcelableValue implements Parcelable {
}
