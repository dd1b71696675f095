/*
 * Builds the Retrofit instance the app uses to reach its server. Each getClient call assembles a
 * fresh OkHttp client with five-minute timeouts, full body logging in debug builds and a network
 * interceptor that rewrites caching headers. It then joins that client with a Gson converter and
 * the base URL read from the system property.
 */
package com.demo.gpi.retrofit.api

import com.demo.gpi.BuildConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    // The system property gpi.base.url points the app at another server (the stand-in in stubs/)
    private val baseUrl: String get() = System.getProperty("gpi.base.url", "https://devapi.service.example/api/")

    private var retrofit: Retrofit? = null

    /**
     * Lenient Gson exposed on the object; getClient builds its own local Gson instead, so this one
     * never reaches the converter.
     */
    var gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    // Makes responses cacheable unless the server already allows caching
    private val REWRITE_RESPONSE_INTERCEPTOR = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            val cacheControl = originalResponse.header("Cache-Control")

            // Plain substring checks: a missing header, or one containing no-store, no-cache,
            // must-revalidate or max-age=0, is replaced by public, max-age=5000 plus a JSON
            // Content-Type. For example, "private, max-age=300" passes through unchanged.
            return if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains(
                    "no-cache"
                ) || cacheControl.contains("must-revalidate") || cacheControl.contains(
                    "max-age=0"
                )
            ) {
                originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=5000")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .build()
            } else {
                originalResponse
            }
        }
    }


    /**
     * Returns a new Retrofit and a new OkHttp client on every call; nothing is reused between
     * calls.
     */
    fun getClient(): Retrofit {
        val loggingInterceptor = HttpLoggingInterceptor()
        val okHttpClient = OkHttpClient.Builder()
        okHttpClient.connectTimeout(5, TimeUnit.MINUTES)
        okHttpClient.readTimeout(5, TimeUnit.MINUTES)
        okHttpClient.writeTimeout(5, TimeUnit.MINUTES)

        if (BuildConfig.DEBUG) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            okHttpClient.addInterceptor(loggingInterceptor)
        }

        // As a network interceptor it sees the server's response first, so the debug logger, an
        // application interceptor, prints the rewritten headers.
        val httpClient = okHttpClient
            .addNetworkInterceptor(REWRITE_RESPONSE_INTERCEPTOR).build()

        val gson = GsonBuilder()

            .create()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    }


}
