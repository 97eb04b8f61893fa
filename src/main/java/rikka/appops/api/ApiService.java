/*
 * Declares Retrofit endpoints, relative to the client's base URL, that fetch update info and help
 * entries and delete data stored under an install id. Each method takes a Continuation and returns
 * Object, which is the shape Retrofit accepts for a Kotlin suspend function.
 */
package rikka.appops.api;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rikka.appops.AppCenterDeleteResult;
import rikka.appops.Continuation;
import rikka.appops.HelpEntry;
import rikka.appops.UpdateInfo;

public interface ApiService {
   @GET("appops/update.json")
   Object getUpdateVersionInfoAsync(Continuation<? super Response<UpdateInfo>> continuation);

   @DELETE("privacy/storage_isolation/appcenter/{install_id}")
   Object deleteAppCenterData(@Path("install_id") String installId, Continuation<? super Response<AppCenterDeleteResult>> continuation);

   @GET("appops/help.json")
   Object getHelpDocumentsAsync(Continuation<? super Response<List<HelpEntry>>> continuation);
}
