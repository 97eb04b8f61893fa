/*
 * Loads help entries for a dialog helper, through the single INSTANCE. loadAllAsync fetches the
 * documents from the API in the background, stores them in the application's OpEntryStore and
 * records when that happened under help_entities. load instead parses the bundled help.json asset
 * synchronously and returns null on any failure.
 */
package rikka.appops

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import rikka.appops.api.ApiService
import rikka.appops.app.AppOpsApplication
import java.io.BufferedReader
import java.io.InputStreamReader

class HelpLoader private constructor() : DialogHelper.Helper {
    private val gson = Gson()

    override fun getStore(context: Context): OpEntryStore {
        return (context.applicationContext as AppOpsApplication).database.opEntryStore
    }

    override fun loadAllAsync(context: Context) {
        // GlobalScope ties this work to no caller's lifecycle, and the method returns without
        // waiting for the request.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val apiService: ApiService = (context.applicationContext as AppOpsApplication).apiService
                val response: Response<*> = apiService.getHelpDocumentsAsync()
                if (response.isSuccessful) {
                    val code = response.code()
                    // isSuccessful accepts any 2xx code, but only exactly 200 goes on, so a 204
                    // reply changes nothing.
                    if (code == 200) {
                        @Suppress("UNCHECKED_CAST")
                        val body = response.body() as List<HelpEntry>?
                            ?: return@launch
                        try {
                            val store = getStore(context)
                            store.refresh()
                            store.addEntries(*body.toTypedArray())
                            // The timestamp is saved only after the entries were added; a store
                            // failure skips it and is not reported.
                            PreferenceHelper.putLong(
                                context,
                                "help_entities",
                                System.currentTimeMillis()
                            )
                        } catch (ignored: Throwable) {
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    override fun load(context: Context): List<HelpEntry>? {
        try {
            val bufferedReader = BufferedReader(InputStreamReader(context.getAssets().open("help.json")))
            val builder = StringBuilder()
            val cf = CharArray(8192)
            while (true) {
                // Reads up to 8192 chars per pass; read gives -1 at the end of the stream, which
                // stops the loop.
                val read = bufferedReader.read(cf, 0, cf.size)
                if (read <= 0) {
                    break
                }
                builder.append(cf, 0, read)
            }
            val helpEntryArray = gson.fromJson(
                builder.toString(),
                Array<HelpEntry>::class.java
            )
            return helpEntryArray.asList()
        } catch (t: Throwable) {
            t.printStackTrace()
            ErrorReporter.report(t)
            return null
        }
    }


    companion object {
        val INSTANCE: HelpLoader = HelpLoader()
    }
}
