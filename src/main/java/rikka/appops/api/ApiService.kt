package rikka.appops.api

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import rikka.appops.AppCenterDeleteResult
import rikka.appops.HelpEntry
import rikka.appops.model.LatestVersionInfo

/**
 * The backend's endpoints as the Kotlin callers use them (suspend functions); ApiService.java is
 * the same interface as compiled Java shows it.
 */
interface ApiService {
    @GET("appops/update.json")
    suspend fun getUpdateVersionInfoAsync(): Response<LatestVersionInfo>

    @DELETE("privacy/storage_isolation/appcenter/{install_id}")
    suspend fun deleteAppCenterData(@Path("install_id") installId: String): Response<AppCenterDeleteResult>

    @GET("appops/help.json")
    suspend fun getHelpDocumentsAsync(): Response<List<HelpEntry>>
}
