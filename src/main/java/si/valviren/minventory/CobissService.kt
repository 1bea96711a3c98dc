/*
 * Declares the HTTP calls for login, logout and scanning a number, and builds one shared client
 * for them on first use. Login posts a JSON body and reads the reply as a plain string. Logout and
 * scan send headers supplied by the caller, and their JSON replies are mapped to the model
 * classes. The base URL comes from a system property, with a fixed default.
 */
package si.valviren.minventory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface CobissService {
    @Headers("Content-Type: application/json")
    @POST("login")
    fun login(@Body userInfo: UserInfo): Call<String>

    @PUT("logout")
    fun logout(@HeaderMap headers: Map<String, String>): Call<CobissModel>

    /**
     * The number is placed into the URL path, and Retrofit URL-encodes it there.
     */
    @PUT("scan/{number}")
    fun scan(@HeaderMap headers: Map<String, String>, @Path("number") number: String): Call<CobissScanModel>

    companion object {
        // Read and connect timeouts are both 3000 seconds, so a stalled server can hold a call for
        // up to 50 minutes.
        private val okHttpClient = OkHttpClient.Builder()
            .readTimeout(3000, TimeUnit.SECONDS)
            .connectTimeout(3000, TimeUnit.SECONDS)
            .build()

        // Built once, on first access, and every later read returns the same proxy.
        val instance: CobissService by lazy {
            // The scalars converter is registered before Gson, so String values such as the login
            // reply are read as plain text. Other types, including the UserInfo body and the model
            // replies, go to Gson.
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("cobiss.url", "https://ws.cobiss.net/inventorygw/v1/si/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()

            retrofit.create(CobissService::class.java)
        }
    }
}
