/*
 * Wires the receipts feature: provideReceiptsApi builds a Retrofit ReceiptsApi with Moshi JSON
 * over an OkHttp client that adds the token interceptor, and providePostReceiptUseCase wraps that
 * API in ReceiptsNetwork and PostReceiptUseCase. The API has to be built first, since the use case
 * needs it.
 */
package receipt

import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase
import app.network.TokenAuthInterceptor
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import receipts.ReceiptsApi
import receipts.ReceiptsNetwork
import retrofit2.Retrofit
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

class ReceiptsModule {

    fun providePostReceiptUseCase(receiptsApi: ReceiptsApi) =
        PostReceiptUseCase(ReceiptsNetwork(receiptsApi))

    fun provideReceiptsApi(
        okHttpClient: OkHttpClient,
        authenticatedInterceptor: TokenAuthInterceptor
    ): ReceiptsApi {
        // Dates are read and written as RFC 3339 strings; the reflective Kotlin factory handles
        // the other types and is consulted after the Date adapter because it was added later.
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()

        // newBuilder makes a copy, so the interceptor is added only to this client and the
        // passed-in client is left unchanged.
        return Retrofit.Builder()
            .client(
                okHttpClient.newBuilder()
                    .addInterceptor(authenticatedInterceptor)
                    .build()
            )
            // The system property "proxy.telemetry.url" points the receipts at another telemetry host.
            .baseUrl(System.getProperty("proxy.telemetry.url", "https://api.telemetry.example/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ReceiptsApi::class.java)
    }
}
