package rikka.appops

import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.RemoteException
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class UsageViewModel : AppViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {

        /**
         * Looks up the entry for (package, user) and loads it only on a cache miss. A package that
         * fails to load returns null and is not cached, so it is tried again on every call.
         */
        fun getCachedPackage(userId: Int, pkg: String, cache: MutableMap<Pair2<String, Int>, AppEntry>): AppEntry? {
            val key = Pair2(pkg, userId)
            var v = cache[key]
            if (v == null) {
                val pi: PackageInfo?
                val flags: Int = PackageManager.MATCH_UNINSTALLED_PACKAGES or
                        0x80000000.toInt() or
                        PackageManager.GET_SIGNATURES
                pi = try {
                    PackageInfoLoader.load(userId, pkg, flags.toLong())
                } catch (e: RemoteException) {
                    // The RemoteException is rethrown unchecked; inside loadUsage() it reaches the
                    // catch-all and is emitted as an error.
                    throw RuntimeException(e.message, e)
                }
                v = pi?.let {
                    AppEntry(
                        userId,
                        UserHandles.toUserHandle(userId),
                        it,
                        it.applicationInfo.loadLabel(ActivityUtils.getApp().packageManager).toString()
                    )
                }
                if (v != null) {
                    cache[key] = v
                }
            }
            return v
        }
    }

    val usageData = ValueEmitter<UsageReport>()
    val usage: ValueEmitter<UsageReport> = usageData

    init {
        Prefs.sharedPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only this key triggers a reload; other preferences read in loadUsage() apply on the
        // next load.
        if (key == "show_system_app") {
            loadUsage()
        }
    }

    override fun onCleared() {
        // Pairs with the registration in init so the preferences stop calling into a cleared
        // model.
        Prefs.sharedPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    fun loadUsage() {
        val data = this.usageData

        if (Build.VERSION.SDK_INT < 31) {
            // Below API 31 nothing is queried; error code 7 is emitted instead.
            data.emitError(UsageException(7))
            return
        }

        data.emitSuccess(null)

        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val userId = Prefs.userId()
                    val showSystemApp = Prefs.showSystemApp()
                    val showSameSignature = Prefs.showSameSignature()

                    val end = System.currentTimeMillis()
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the window is the last 24 hours
                    // ending now.
                    val start = end - 24 * 60 * 60 * 1000L
                    val iAppOpsService = AppOpsRemoteHolder.getService() ?: throw UsageException(8)
                    val events = iAppOpsService.queryRange(start, end).items

                    val usage = UsageReport()
                    val cache = mutableMapOf<Pair2<String, Int>, AppEntry>()
                    // Signatures of "android" for user 0; apps comparing as 0 against them are
                    // hidden when system apps are shown and showSameSignature is off.
                    val sysSignature = getCachedPackage(0, "android", cache)?.packageInfo?.signatures

                    for (event in events) {
                        // keep only events of the selected user (100000 uids per user)
                        val uid = event.uid
                        // For example, uid 1010123 / 100000 = 10, so it belongs to user 10.
                        if (uid / 100000 != userId) {
                            continue
                        }

                        val pkg = event.packageName
                        val v = getCachedPackage(uid / 100000, pkg, cache) ?: continue
                        val isSystemApp = v.isSystemApp
                        if (!showSystemApp && isSystemApp) {
                            continue
                        } else if (showSystemApp && !showSameSignature && SignatureUtils.compare(
                                sysSignature,
                                v.packageInfo.signatures
                            ) == 0
                        ) {
                            continue
                        }

                        val attr = event.attributionTag
                        val op = AppOpsUtils.opToSwitch(event.opCode)
                        val mode = AppOpsUtils.normalizeMode(event.mode)

                        if (!AppOpsUtils.isValidOp(op) || mode == -1) {
                            continue
                        }

                        // Events are grouped under the first rule whose opIds contain the switch
                        // op. Events matching no rule leave appUsage null and are dropped.
                        var appUsage = usage.apps.find { op in it.rule.opIds }
                        if (appUsage == null) {
                            val rule = usage.ruleSet.groups.find { op in it.opIds }
                            if (rule != null) {
                                appUsage = UsageReport.AppUsage(rule)
                                usage.apps.add(appUsage)
                            }
                        }

                        appUsage?.also {
                            var userUsage = appUsage.users.find { it.app.packageName == pkg && it.app.userId == uid / 100000 }
                            if (userUsage == null) {
                                userUsage = UsageReport.UserUsage(v)
                                appUsage.users.add(userUsage)
                                usage.userCount++
                            }

                            usage.total++
                            appUsage.count++
                            userUsage.count++

                            val newMode = if (mode == AppOpsUtils.MODE_ALLOWED
                                || mode == AppOpsUtils.MODE_IGNORED
                                || mode == AppOpsUtils.MODE_DEFAULT
                            ) 1 else 3

                            val attrMode = newMode
                            val item = UsageReport.UsageEvent(op, attr, attrMode, event.startTime, event.duration)
                            userUsage.events.add(item)
                            appUsage.pairs.add(Pair2(userUsage, item))
                        }
                    }

                    // The floor of 1 avoids dividing by zero when no event was kept. For example,
                    // 30 of 120 events gives 25.
                    val total = maxOf(usage.total, 1).toFloat()
                    for (appUsage in usage.apps) {
                        if (appUsage.users.size > 1) {
                            appUsage.users.sortWith(UsageReport.UserUsageComparator())
                        }
                        appUsage.percent = appUsage.count.toFloat() / total * 100f

                        for (userUsage in appUsage.users) {
                            if (userUsage.events.size > 1) {
                                userUsage.events.sortWith(UsageReport.UsageEventComparator())
                            }
                        }

                        if (appUsage.pairs.size > 1) {
                            appUsage.pairs.sortWith(UsageReport.PairUsageComparator())
                        }
                    }

                    // Rescales so the largest share becomes 100: shares 25 and 10 become 100 and
                    // 40. With no apps, or a largest share under 1, the divisor is 1.
                    val max = usage.apps.maxOfOrNull { it.percent }?.let { maxOf(it, 1f) } ?: 1f
                    for (appUsage in usage.apps) {
                        appUsage.percent = appUsage.percent / max * 100f
                    }

                    usageData.emitNext(usage)
                }
            } catch (e: CancellationException) {
                // cancelled, nothing to report
            } catch (e: Throwable) {
                usageData.emitError(e)
            }
        }
    }
}
