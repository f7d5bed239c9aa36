/*
 * Client for the payment cloud. Reqs declares the endpoints, reqs builds a Retrofit proxy for the
 * current base URL and caches it, and call wraps each request so that failures return as an
 * unsuccessful Res. An interceptor reads apiKey each time a request is sent, so setting apiKey
 * after the proxy is built still takes effect. Replies are parsed with Gson into Res, whose fields
 * default to unsuccessful and null.
 */
package com.zentevan.posHybrid.services

import com.zentevan.posHybrid.models.CardPayment
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.models.MeModel
import com.zentevan.posHybrid.models.QRCodeModel
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.models.TokenModel
import com.zentevan.posHybrid.models.TransactionModel
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The payment cloud over HTTP JSON. The base URL is the system property "posHybrid.cloudUrl",
 * by default the cloud on this machine.
 */
object CloudApi {
    data class Res<T>(val success: Boolean = false, val message: String? = null, val data: T? = null)

    /**
     * The underscore matches the JSON key, because the default Gson maps field names as they are
     * written.
     */
    data class PinKey(val pin_key: String? = null)
    data class ReceiptUrl(val url: String? = null)
    data class Login(val username: String? = null, val password: String? = null, val mfaCode: String? = null, val session: String? = null)
    data class ApiKeyLogin(val apiKey: String)
    data class QRCodeTransaction(val amount: String, val code: String, val storeId: String, val merchantReference: String?)
    data class Refund(val amount: String, val currency: String, val gatewayId: String, val approvalCode: String)
    data class MerchantReference(val merchantReference: String)
    data class Close(val batchId: String)

    interface Reqs {
        @POST("auth/apikey")
        suspend fun apiKeyLogin(@Body body: ApiKeyLogin): Res<MeModel>

        @POST("auth/login")
        suspend fun login(@Body body: Login): Response<TokenModel>

        @GET("stores")
        suspend fun stores(@Header("Authorization") accessToken: String): Res<List<StoreModel>>

        @POST("stores/{storeId}/apikey")
        suspend fun storeApiKey(@Header("Authorization") accessToken: String, @Path("storeId") storeId: String): Res<MeModel>

        @GET("companies/{companyId}/stores/{storeId}/gateways")
        suspend fun gateways(@Path("companyId") companyId: String, @Path("storeId") storeId: String): Res<GatewayResponseModel>

        @POST("transactions")
        suspend fun pay(@Body body: CardPayment): Res<TransactionModel>

        @POST("transactions/qrcode")
        suspend fun qrCodeTransaction(@Body body: QRCodeTransaction): Res<TransactionModel>

        @GET("transactions/{id}")
        suspend fun transaction(@Path("id") id: String): Res<TransactionModel>

        @POST("transactions/{id}/refund")
        suspend fun refund(@Path("id") id: String, @Body body: Refund): Res<TransactionModel>

        @POST("transactions/{id}/card-refund")
        suspend fun cardRefund(@Path("id") id: String, @Body body: CardPayment): Res<TransactionModel>

        @PUT("transactions/{id}/merchant-reference")
        suspend fun merchantReference(@Path("id") id: String, @Body body: MerchantReference): Res<TransactionModel>

        @GET("transactions/{id}/receipt")
        suspend fun receipt(@Path("id") id: String): Res<ReceiptUrl>

        @POST("transactions/{id}/close")
        suspend fun close(@Path("id") id: String, @Body body: Close): Res<TransactionModel>

        @GET("devices/{deviceId}/pin-key")
        suspend fun getPinKey(@Path("deviceId") deviceId: String): Res<PinKey>

        @GET("stores/{storeId}/qrcode")
        suspend fun qrCode(@Path("storeId") storeId: String, @Query("amount") amount: String?): Res<QRCodeModel>

        @PUT("stores/{storeId}/qrcode")
        suspend fun saveQrCode(@Path("storeId") storeId: String, @Body body: QRCodeModel): Res<QRCodeModel>
    }

    /**
     * The property is read on every access, so changing it makes the next use of reqs build a
     * client for the new URL. Retrofit rejects a base URL that does not end in a slash.
     */
    val baseUrl: String get() = System.getProperty("posHybrid.cloudUrl") ?: "http://localhost:8080/"

    // The key of the logged-in store, sent with every call
    @Volatile
    var apiKey: String? = null

    /**
     * Holds the URL the proxy was built for, paired with that proxy, and is guarded by the
     * getter's lock.
     */
    private var built: Pair<String, Reqs>? = null

    val reqs: Reqs
        @Synchronized get() {
            val url = baseUrl
            // The cached proxy is reused only while the URL is unchanged; after switching to
            // another host, a fresh OkHttp client and proxy are built.
            built?.takeIf { it.first == url }?.let { return it.second }
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // When apiKey is null, the request goes out without the header.
                apiKey?.let { request.header("X-Api-Key", it) }
                chain.proceed(request.build())
            }.build()
            val reqs = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Reqs::class.java)
            built = url to reqs
            return reqs
        }

    /**
     * Runs a call and turns a network or server failure into an unsuccessful Res.
     */
    suspend fun <T> call(block: suspend Reqs.() -> Res<T>): Res<T> =
        try {
            reqs.block()
        } catch (e: Exception) {
            // Retrofit turns a non-2xx status into an exception, so it also ends up here with that
            // exception's message. An exception with no message is reported by its class name.
            Res(false, e.message ?: e.javaClass.simpleName)
        }
}
