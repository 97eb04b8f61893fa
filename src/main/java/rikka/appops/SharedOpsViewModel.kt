package rikka.appops

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * The permission view's loaded data, shared by the group list and one group's app list: the
 * loading progress (a string id and its arguments), the installed apps and the groups built from
 * them.
 */
class SharedOpsViewModel : AppViewModel() {
    @JvmField
    val opsLiveData = ValueEmitter<Pair2<Int, Array<Any?>>>()

    @JvmField
    val items: MutableList<AppEntry> = Collections.synchronizedList(ArrayList())

    @JvmField
    val groupLiveData = ValueEmitter<List<GroupInfo>>()

    /** Loads the apps of the editing user with their ops and builds the groups again. */
    fun load(context: Context) {
        viewModelScope.launch {
            OpsGroupsInvalidateCoroutine(this@SharedOpsViewModel, context.applicationContext).run()
        }
    }
}
