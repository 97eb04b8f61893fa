/*
 * Resolves the app for a detail screen from the launching activity's intent and publishes it to
 * the view model's appInfo emitter, on the IO dispatcher. An AppEntry already in the intent is
 * used directly; otherwise one is built from a package name, a user and a package lookup. Failures
 * are emitted as errors, while cancellation emits nothing.
 */
package rikka.appops

import android.app.Activity
import android.content.pm.PackageManager
import android.os.UserHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class AppDetailLoadJob(
    private val viewModel: AppDetailViewModel,
    private val activity: Activity
) {

    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {

                var appEntry: AppEntry?

                activity.intent.run {

                    // An entry carried by the intent skips the package lookup entirely.
                    appEntry = getParcelableExtra("rikka.appops.intent.extra.APP_INFO")
                    if (appEntry == null) {
                        // The standard extra wins over the app's own key; with neither present the
                        // job fails and the error reaches appInfo.
                        var packageName = getStringExtra("android.intent.extra.PACKAGE_NAME")
                            ?: getStringExtra("rikka.appops.intent.extra.PACKAGE_NAME")
                            ?: throw IllegalArgumentException("no package name")

                        var userHandle: UserHandle? = getParcelableExtra("android.intent.extra.USER")
                        if (userHandle == null) {
                            userHandle = getParcelableExtra("rikka.appops.intent.extra.USER_HANDLE")
                        }

                        // The handle's hash code is taken as the user id. Without any handle the
                        // current user is assumed, and the built entry keeps a null userHandle.
                        val userId = userHandle?.hashCode() ?: UserNameFormatter.currentUserId()

                        val packageInfo = ViewUtils.getPackageInfoAsUser(
                            PackageManager.GET_PERMISSIONS,
                            userId,
                            packageName
                        ) ?: throw IllegalStateException("unable to get package info for $userId:$packageName")

                        activity.packageManager.run {

                            appEntry = AppEntry(
                                userId,
                                userHandle,
                                packageInfo,
                                packageInfo.applicationInfo!!.loadLabel(this).toString()
                            )
                        }
                    }
                }

                // Both branches set appEntry or throw before this point, so the assertion cannot
                // fail here.
                viewModel.appInfo.emitNext(appEntry!!)
            }
        } catch (ex: CancellationException) {
        } catch (th: Throwable) {
            viewModel.appInfo.emitError(th)
        }
    }

}
