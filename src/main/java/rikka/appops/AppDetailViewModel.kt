package rikka.appops

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * The app-detail screen's model: the app whose ops are shown and those ops.
 */
class AppDetailViewModel : ViewModel() {

    /** The app, loaded (status 1) from the screen's intent, or the error (status 2). */
    val appInfo = ValueEmitter<AppEntry>()

    fun launchLoadJob(activity: Activity) {
        viewModelScope.launch {
            AppDetailLoadJob(this@AppDetailViewModel, activity)()
        }
    }

    /** The loaded app's ops, the same live data that other screens keep for this uid and package. */
    val packageOps: PackageOpsLiveData
        get() {
            val entry = appInfo.value!!.data!!
            return InstanceCache.INSTANCE.getOrCreate(entry.uid, entry.packageName)
        }
}
