/*
 * Holds the app list for one ops group and rebuilds it on the IO dispatcher whenever the
 * show-system option, the sort preferences or the search state change. Callers set opsGroup, and
 * isSearching and searchQuery if needed, and then call invalidateViewOptions. That call filters
 * the group's apps through AppFilter, sorts them, and emits either the list or the error on apps.
 * The view model listens to shared preferences from construction until onCleared, so a change to a
 * relevant key starts a rebuild by itself.
 */
package rikka.appops

import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpsGroupAppListViewModel : AppViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    @JvmField
    var opsGroup: GroupInfo? = null
    /**
     * Seeded from the show-system preference and kept in step by the preference listener.
     * AppFilter reads it from the background rebuild.
     */
    val viewOptions = mutableMapOf<Int, Any>(R.id.menu_show_system to Prefs.showSystemApp())

    private val filter = AppFilter()
    // Last used first: a non-zero mode orders by the time the group's ops were last used.
    private val appComparator = SortComparator(1, this)
    @JvmField
    var isSearching: Boolean = false

    init {
        // Paired with the unregister call in onCleared.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    private val appsState = ValueEmitter<List<AppEntry>>()

    val apps: ValueEmitter<List<AppEntry>> = appsState

    @JvmField
    var searchQuery: String = ""

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        when (key) {
            "show_system_app" -> {
                viewOptions[R.id.menu_show_system] = Prefs.showSystemApp()
                invalidateViewOptions()
            }
            "list_sort", "ops_group_apps_list_used_first" -> {
                invalidateViewOptions()
            }
        }
    }

    override fun onCleared() {
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    private var job: Job? = null

    fun invalidateViewOptions() {
        // Nothing is emitted until opsGroup is set, so it must be assigned before the first call.
        if (opsGroup == null) return

        // A newer invalidation replaces one still running, so an older result can't land last.
        job?.cancel()
        job = viewModelScope.launch {
            try {
                appsState.emitNext(withContext(Dispatchers.IO) {
                    // Sorting works on a copy of the group's apps. The used-first comparator
                    // applies while that preference is true, which is its default. Otherwise
                    // AppEntryComparator uses the list_sort mode, which defaults to 0.
                    mutableListOf<AppEntry>().apply { addAll(opsGroup!!.apps) }.filter { filter(it) }.sortedWith(
                            if (Prefs.getPreferences().getBoolean("ops_group_apps_list_used_first", true))
                                appComparator
                            else
                                AppEntryComparator(Prefs.getPreferences().getInt("list_sort", 0))
                    )
                })
            } catch (e: CancellationException) {
                // ignore, do not emit canceled
            } catch (e: Throwable) {
                appsState.emitError(e)
            }
        }
    }

    private inner class AppFilter : (AppEntry) -> Boolean {

        override fun invoke(app: AppEntry): Boolean {
            // An app passes if system apps are shown or it is not a system app. While searching,
            // the query must also be non-empty and found in the lowercased label or package name.
            // The query itself is not lowercased here, so callers must pass it lowercased. An
            // empty query during a search hides every app.
            return (viewOptions[R.id.menu_show_system] == true || !app.isSystemApp) &&
                    (!isSearching || searchQuery.isNotEmpty() && (
                            app.label.lowercase(Locale.ENGLISH).contains(searchQuery) ||
                                    app.packageName.lowercase(Locale.ENGLISH).contains(searchQuery)))
        }
    }
}
