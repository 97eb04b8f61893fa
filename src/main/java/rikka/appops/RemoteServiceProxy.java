/*
 * Client-side Binder stub. Each method gets a request parcel, writes its arguments in a fixed
 * order and sends it with a method-specific transaction code through transactAndRead. It then
 * reads the result from the reply and recycles the reply. The remote side reads fields by
 * position, so the write order, the number of strings and the code must match it exactly. Bundles
 * are written as the int 1 followed by the Bundle's contents, which is the non-null marker that
 * readTypedObject also expects in the reply.
 */
package rikka.appops;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy extends InAppBillingProxy implements RemoteService {

  protected RemoteServiceProxy() {
    super(null);
  }

  @Override
  public final Bundle invokeWithBundle(int userId, String first, String second, String third, Bundle bundle) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(userId);
    data.writeString(first);
    data.writeString(second);
    data.writeString(third);
    // An extra null string fills a fourth string slot so the Bundle follows at the position the
    // remote side reads it from.
    data.writeString(null);

    // read only for its class-initialization side effect
    int marker = ParcelHelper.marker;
    data.writeInt(1);
    // bundle must be non-null, since writeToParcel is called on it directly.
    bundle.writeToParcel(data, 0);

    // Transaction code 8 selects the remote method; each method here uses its own code.
    Parcel reply = transactAndRead(data, 8);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle sendBundleRequest(String first, String second, Bundle bundle) throws RemoteException {
    Parcel data = obtainRequestParcel();
    // The leading int is a fixed 9 here rather than a caller value, unlike invokeWithBundle and
    // queryInt.
    data.writeInt(9);
    data.writeString(first);
    data.writeString(second);
    int marker = ParcelHelper.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    Parcel reply = transactAndRead(data, 902);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle queryBundle(String first, String second, String third, Bundle bundle) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(9);
    data.writeString(first);
    data.writeString(second);
    data.writeString(third);
    int marker = ParcelHelper.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    Parcel reply = transactAndRead(data, 11);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle fetchBundle(String first, String second, String third) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(3);
    data.writeString(first);
    data.writeString(second);
    data.writeString(third);
    Parcel reply = transactAndRead(data, 4);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle requestBundle(String first, String second, String third) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(3);
    data.writeString(first);
    data.writeString(second);
    data.writeString(third);
    // As in invokeWithBundle, a null fourth string follows the three caller strings, while
    // fetchBundle, which has the same leading 3, sends only three.
    data.writeString(null);
    Parcel reply = transactAndRead(data, 3);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final int queryInt(int userId, String first, String second) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(userId);
    data.writeString(first);
    data.writeString(second);
    Parcel reply = transactAndRead(data, 1);
    // The reply carries a bare int rather than a typed Bundle, so no marker is read.
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle sendTwoBundles(String first, String second, Bundle bundle1, Bundle bundle2) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(10);
    data.writeString(first);
    data.writeString(second);
    int marker = ParcelHelper.marker;
    data.writeInt(1);
    bundle1.writeToParcel(data, 0);
    // Each of the two Bundles gets its own 1 marker, and they must be written in this order.
    data.writeInt(1);
    bundle2.writeToParcel(data, 0);
    Parcel reply = transactAndRead(data, 901);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final Bundle sendBundle(String first, String second, Bundle bundle) throws RemoteException {
    Parcel data = obtainRequestParcel();
    data.writeInt(3);
    data.writeString(first);
    data.writeString(second);
    int marker = ParcelHelper.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    Parcel reply = transactAndRead(data, 2);
    Bundle result = ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }
}
