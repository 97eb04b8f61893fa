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

internal class AppListViewModel : AppViewModel(), OnSharedPreferenceChangeListener {

    private val viewOptions: MutableMap<Int, Any> = mutableMapOf(
        R.id.menu_show_system to Prefs.showSystemApps()
    )

    init {
        Prefs.sharedPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only sort and system-app changes refresh the list. Other keys, including a null key, are
     * ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == "list_sort") {
            invalidateViewOptions()
        } else if (key == "show_system_app") {
            // The cached flag is updated before invalidating because the predicate reads this map,
            // not the preferences.
            viewOptions[R.id.menu_show_system] = Prefs.showSystemApps()
            invalidateViewOptions()
        }
    }

    override fun onCleared() {
        // Pairs with the registration in init, so the listener does not outlive this view model.
        Prefs.sharedPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    private val apps = ValueEmitter<Pair2<Int, Array<Any?>>>()

    fun getApps(): ValueEmitter<Pair2<Int, Array<Any?>>> = apps

    private val allApps: MutableList<AppEntry> = Collections.synchronizedList(ArrayList())

    private val sortedApps = ValueEmitter<List<AppEntry>>()

    val sortedAppsData: ValueEmitter<List<AppEntry>>
        get() = sortedApps

    /**
     * System apps pass only when the show-system option is true. With search on, an empty query
     * hides everything. Only lowercased label and package name are matched, so "cam" finds
     * "Camera" but "Cam" does not.
     */
    private val filterPredicate: (AppEntry) -> Boolean = { y ->

        (viewOptions[R.id.menu_show_system] == true || !y.isSystem) && when (searchEnabled) {
            false -> true
            else -> when (query.isEmpty()) {
                true -> false
                else -> when (y.label.toLowerCase(Locale.ENGLISH).contains(query).or(
                    y.packageName.toLowerCase(Locale.ENGLISH).contains(query)
                )) {
                    true -> true
                    else -> false
                }
            }
        }
    }

    var searchEnabled = false
    var query = ""

    private val showSystemApps = MutableLiveValue<Boolean>()

    fun getShowSystemApps(): MutableLiveValue<Boolean> = showSystemApps

    private val selectedApps: PermissionSet<AppEntry> = PermissionSet()

    private val selectedAppsLiveData = MutableLiveValue<List<AppEntry>>()

    fun getSelectedAppsData(): MutableLiveValue<List<AppEntry>> = selectedAppsLiveData

    fun toggleSelection(item: AppEntry) {
        when (item in selectedApps) {
            true -> selectedApps -= item
            else -> selectedApps += item
        }

        selectedAppsLiveData.apply {
            // Selections hidden by the current filter stay in the set but are left out of what is
            // published.
            value = selectedApps.filter(filterPredicate)
        }
    }

    fun invalidateViewOptions() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {

                    val list = ArrayList<AppEntry>()

                    allApps.toMutableList().run {
                        for (info in this) {
                            if (filterPredicate(info)) list += info
                        }
                    }

                    sortedApps emitNext SortUtils.sort(
                        list, AppEntryComparator(Prefs.sharedPreferences().getInt("list_sort", 0))
                    )
                }
            } catch (ex: CancellationException) {
            } catch (th: Throwable) {
                sortedApps emitError th
            }
        }
    }

}
