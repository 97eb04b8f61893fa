/*
 * Holds the app list screen's state: every loaded app, the filtered and sorted copy shown to the
 * UI, the search text and the multi-selection. invalidateViewOptions rebuilds sortedApps from a
 * copy of allApps on the IO dispatcher. It keeps entries passing the system-app and search filter
 * and orders them by the saved list_sort preference. The view model listens to preference changes
 * from creation until onCleared, so a change to show_system_app or list_sort triggers a rebuild.
 * searchEnabled and query are plain fields that callers set before invalidating.
 */
package rikka.appops

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException

class AppListViewModel : AppViewModel(), OnSharedPreferenceChangeListener {

    /**
     * Cached show-system-app flag keyed by its menu item id; the filter reads this map, not the
     * preferences.
     */
    private val viewOptions: MutableMap<Int, Any> = mutableMapOf(
        R.id.menu_show_system to Prefs.showSystemApp()
    )

    init {
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == "list_sort") {
            invalidateViewOptions()
        } else if (key == "show_system_app") {
            // The cache must be refreshed before rebuilding, since the filter reads only
            // viewOptions.
            viewOptions[R.id.menu_show_system] = Prefs.showSystemApp()
            invalidateViewOptions()
        }
    }

    override fun onCleared() {
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    @JvmField
    val apps = ValueEmitter<Pair2<Int, Array<Any?>>>()

    @JvmField
    val allApps: MutableList<AppEntry> = Collections.synchronizedList(ArrayList())

    @JvmField
    val sortedApps = ValueEmitter<List<AppEntry>>()

    /**
     * Example: with system apps hidden, search on and query "cam", a user app labelled Camera
     * passes, a system app never does, and an empty query hides everything. The query itself is
     * not lowercased, so only its lowercase letters can match.
     */
    private val filterPredicate: (AppEntry) -> Boolean = { y ->

        (viewOptions[R.id.menu_show_system] == true || !y.isSystemApp) && when (searchEnabled) {
            false -> true
            else -> when (query.isEmpty()) {
                true -> false
                else -> when (y.label.lowercase(Locale.ENGLISH).contains(query).or(
                    y.packageName.lowercase(Locale.ENGLISH).contains(query)
                )) {
                    true -> true
                    else -> false
                }
            }
        }
    }

    @JvmField
    var searchEnabled = false
    @JvmField
    var query = ""

    /** Whether the list is in multi-select mode. */
    @JvmField
    val selectionEnabled = MutableLiveValue<Boolean>()

    @JvmField
    val selectedApps: MutableSet<AppEntry> = LinkedHashSet()

    @JvmField
    val selectedAppsData = MutableLiveValue<List<AppEntry>>()

    /**
     * Only selected apps that pass the current filter are republished. Selections hidden by search
     * stay in the set but are left out of selectedAppsData.
     */
    fun toggleSelection(item: AppEntry) {
        when (item in selectedApps) {
            true -> selectedApps -= item
            else -> selectedApps += item
        }

        selectedAppsData.apply {
            value = selectedApps.filter(filterPredicate)
        }
    }

    fun invalidateViewOptions() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {

                    val list = ArrayList<AppEntry>()

                    // Copying the synchronized list in one call avoids iterating it while other
                    // threads change it.
                    allApps.toMutableList().run {
                        for (info in this) {
                            if (filterPredicate(info)) list += info
                        }
                    }

                    sortedApps.emitNext(list.sortedWith(
                        AppEntryComparator(Prefs.getPreferences().getInt("list_sort", 0)) as Comparator<AppEntry>
                    ))
                }
            } catch (ex: CancellationException) {
            } catch (th: Throwable) {
                // Failures other than cancellation reach observers as an error on sortedApps.
                sortedApps.emitError(th)
            }
        }
    }

}
