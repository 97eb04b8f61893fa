/*
 * Publishes the latest version info through updateInfo. Within ten minutes of the time stored
 * under latest_version_info, it serves the database copy. If that copy is missing, it falls back
 * to the bundled update.json asset, parsed once and kept in memory, and then to an empty
 * LatestVersionInfo. Otherwise it queries the API service, then saves and publishes a successful
 * body, and it reports exceptions to ErrorReporter.
 */
package rikka.appops

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import rikka.appops.app.AppOpsApplication
import rikka.appops.model.LatestVersionInfo

object UpdateChecker {

    private val gson = Gson()
    private val updateInfoState = MutableLiveValue<LatestVersionInfo>()
    private var cachedUpdateInfo: LatestVersionInfo? = null

    @JvmField
    val updateInfo = updateInfoState

    suspend fun fetchUpdateInfo(application: AppOpsApplication) {
        var context: Context = application.createDeviceProtectedStorageContext()

        // 600000 ms is ten minutes, so a stamp four minutes old serves cached data and one eleven
        // minutes old goes to the network.
        if (System.currentTimeMillis() - PreferenceHelper.getLong(context, "latest_version_info") <= 600000L) {
            var info = runCatching {
                (context.applicationContext as AppOpsApplication).database.latestVersionInfoDao.latest()
            }.getOrNull()

            if (info == null) {
                if (cachedUpdateInfo == null) {
                    // A read or parse failure leaves this null, so the asset is tried again on the
                    // next call within the window.
                    cachedUpdateInfo = runCatching {
                        val builder = StringBuilder()
                        val reader = BufferedReader(InputStreamReader(context.assets.open("update.json")))
                        val cbuf = CharArray(8192)
                        var n: Int
                        reader.use {
                            while (reader.read(cbuf, 0, cbuf.size).also { n = it } > 0) {
                                builder.append(cbuf, 0, n)
                            }
                        }
                        gson.fromJson(builder.toString(), LatestVersionInfo::class.java)
                    }.getOrNull()
                }
                info = cachedUpdateInfo ?: LatestVersionInfo()
            }

            updateInfoState.setLatest(info)
            return
        }

        try {
            val response = (context.applicationContext as AppOpsApplication).apiService.getUpdateVersionInfoAsync()
            if (response.isSuccessful && response.code() == 200) {
                val info = response.body() ?: return
                // If saving throws, the info is not published either, because both steps share
                // this runCatching.
                runCatching {
                    (context.applicationContext as AppOpsApplication).database.latestVersionInfoDao.save(context, info)
                    updateInfoState.setLatest(info)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }
}
