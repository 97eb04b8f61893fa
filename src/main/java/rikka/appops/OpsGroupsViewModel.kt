/*
 * Keeps every op group and publishes the visible subset through getVisibleGroups.
 * invalidateViewOptions copies groups on the IO dispatcher, keeps those passing the filter in
 * their original order and emits them, sending failures as errors. Set filterActive and
 * filterQuery before calling it.
 */
package rikka.appops

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException

internal class OpsGroupsViewModel : AppViewModel() {

    /**
     * With the filter off every group shows. When it is on, an empty query shows none; otherwise a
     * group matches if its rule's lowercased package name contains the query.
     */
    private val filterPredicate: (GroupInfo) -> Boolean = { groupInfo ->
        if (!filterActive) true
        else {
            if (filterQuery.isEmpty()) false
            else groupInfo.rule.packageName.lowercase(Locale.ENGLISH).contains(filterQuery).or(
                groupInfo.rule.packageName.lowercase(Locale.ENGLISH).contains(filterQuery)
            )
        }
    }

    @JvmField
    val groups: MutableList<GroupInfo> = Collections.synchronizedList(ArrayList())

    private val groupsLiveData: ValueEmitter<List<GroupInfo>> = ValueEmitter()

    fun getVisibleGroups(): ValueEmitter<List<GroupInfo>> = groupsLiveData

    @JvmField
    var filterActive = false
    @JvmField
    var filterQuery = ""

    fun invalidateViewOptions() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {

                    val list = ArrayList<GroupInfo>()

                    groups.toMutableList().run {
                        for (info in this) {
                            if (filterPredicate(info)) list += info
                        }
                    }

                    groupsLiveData.emitNext(list)
                }
            } catch (ex: CancellationException) {
            } catch (th: Throwable) {
                groupsLiveData.emitError(th)
            }
        }
    }

}
