/*
 * Retrofit interface for the purchase-verification HTTP endpoints; each method returns an
 * unexecuted Call whose path segments come from its arguments, which Retrofit URL-encodes by
 * default. Google Play tokens, redeem codes and Alipay orders each have their own route under v1,
 * all keyed by package name and product ID. Lookups and verifications use GET, while registering a
 * redeem code or an Alipay order and renewing an order use POST.
 */
package rikka.internal.billingclient.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rikka.appops.ConfigData;
import rikka.appops.VerifyResponse;

public interface PaymentService {

    @GET("v1/purchases/{packageName}")
    Call<ConfigData> getPurchaseInfo(
            @Path("packageName") String packageName
    );

    @GET("v1/purchases/{packageName}/{productId}/google/{token}")
    Call<VerifyResponse> verifyGoogleToken(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("token") String token
    );

    @GET("v1/purchases/{packageName}/{productId}/redeem/{token}")
    Call<VerifyResponse> verifyRedeemCode(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("token") String token
    );

    /**
     * Same path as verifyRedeemCode; only the HTTP method tells registering apart from verifying.
     */
    @POST("v1/purchases/{packageName}/{productId}/redeem/{token}")
    Call<VerifyResponse> registerRedeemCode(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("token") String token
    );

    @POST("v1/alipay/{packageName}/{productId}/{orderId}")
    Call<VerifyResponse> registerAlipayOrder(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("orderId") String orderId
    );

    @GET("v1/alipay/{packageName}/{productId}/{orderId}")
    Call<VerifyResponse> verifyAlipayOrder(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("orderId") String orderId
    );

    /**
     * Example: old order A and new order B give the path v1/alipay/{packageName}/{productId}/A/B.
     */
    @POST("v1/alipay/{packageName}/{productId}/{oldOrderId}/{newOrderId}")
    Call<VerifyResponse> renewAlipayOrder(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("oldOrderId") String oldOrderId,
            @Path("newOrderId") String newOrderId
    );
}
