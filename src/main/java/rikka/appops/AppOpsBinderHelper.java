/*
 * Converts framework package-op lists into the app's PackageOps and OpEntryCompat objects, and
 * sends a hand-built dump transaction to a binder service over a pipe. convertPackageOps reads
 * each entry field on its own, so a failing accessor costs only that field. requestOpsDump waits
 * briefly on a semaphore and then closes both pipe ends itself.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import rikka.appops.app.OpEntryCompat;

public final class AppOpsBinderHelper {
    /**
     * Null input gives an empty list; otherwise there is one PackageOps per input element, in
     * order, each holding one OpEntryCompat per framework entry.
     */
    public static final ArrayList convertPackageOps(List list) {
        ArrayList result = new ArrayList();
        if (list == null) {
            return result;
        }
        for (AppOpsManager.PackageOps ops : (List<AppOpsManager.PackageOps>) list) {
            String packageName = ops.getPackageName();
            int uid = ops.getUid();
            ArrayList entries = new ArrayList();
            for (AppOpsManager.OpEntry entry : ops.getOps()) {
                // Each accessor has its own try: a throwing getOp or getMode falls back to the
                // AppOpsUtils default, while the time fields stay 0.
                int op;
                try {
                    op = entry.getOp();
                } catch (Throwable th) {
                    op = AppOpsUtils.DEFAULT_OP;
                }
                int mode;
                try {
                    mode = entry.getMode();
                } catch (Throwable th) {
                    mode = AppOpsUtils.DEFAULT_MODE;
                }
                long time = 0L;
                try {
                    time = entry.getTime();
                } catch (Throwable th) {
                }
                long rejectTime = 0L;
                try {
                    rejectTime = entry.getRejectTime();
                } catch (Throwable th) {
                }
                long duration = 0L;
                try {
                    // getDuration is called only on API 29 and above; older versions keep 0.
                    duration = Build.VERSION.SDK_INT >= 29 ? entry.getDuration() : 0L;
                } catch (Throwable th) {
                }
                OpEntryCompat compat = new OpEntryCompat(op, mode, time, duration, 0);
                compat.lastRejectTime = rejectTime;
                entries.add(compat);
            }
            result.add(new PackageOps(packageName, uid, entries));
        }
        return result;
    }

    public static final void requestOpsDump(IBinder service, String[] args) {
        try {
            IBinder callback = null;
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor readSide = pipe[0];
            ParcelFileDescriptor writeSide = pipe[1];
            FileDescriptor fd = writeSide.getFileDescriptor();
            Semaphore semaphore = new Semaphore(0);
            ResultReceiver resultReceiver = new SemaphoreReceiver(semaphore);
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The parcel layout is positional: three copies of the write-end descriptor, the
                // argument array, a null callback binder, then the result receiver.
                data.writeFileDescriptor(fd);
                data.writeFileDescriptor(fd);
                data.writeFileDescriptor(fd);
                data.writeStringArray(args);
                data.writeStrongBinder(callback);
                resultReceiver.writeToParcel(data, 0);
                service.transact(1598246212, data, reply, 0);
                reply.readException();
            } catch (Throwable t) {
                readSide.close();
                writeSide.close();
                throw t;
            } finally {
                data.recycle();
                reply.recycle();
            }
            try {
                // Waits at most one second for a permit on the semaphore given to
                // SemaphoreReceiver; a timeout is ignored, and an interrupt only restores the
                // thread's interrupt flag.
                semaphore.tryAcquire(1L, TimeUnit.SECONDS);
            } catch (InterruptedException unused) {
                Thread.currentThread().interrupt();
            }
            readSide.close();
            writeSide.close();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
