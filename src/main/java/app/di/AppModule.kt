/*
 * Supplies the app's shared objects through plain provider methods: Gson, repositories built with
 * no arguments, OkHttp clients, Retrofit instances and the service interfaces made from them, and
 * objects read from the CbreApplication instance or its SessionCache. Network setup is a chain.
 * provideLoggingInterceptor feeds provideOkHttpBuilder, whose builder goes to
 * provideChuckerHttpClient or provideBraxosHttpClient. That client and a base URL from
 * provideApiBaseUrl or provideBraxosBaseUrl go to provideRetrofit or provideRetrofitForClient,
 * whose Retrofit the service providers and provideHostApi take.
 */
package app.di

import android.content.Context
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.AuthInterceptor
import com.dalteza.fusionapplication.data.CertificatePinning
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.HostApiImpl
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.repository.AppConfigRepository
import com.dalteza.fusionapplication.data.repository.AppDataRepository
import com.dalteza.fusionapplication.data.repository.AppMenuRepository
import com.dalteza.fusionapplication.data.repository.ConciergeRepository
import com.dalteza.fusionapplication.data.repository.HomeRepository
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository
import com.dalteza.fusionapplication.feature.braxos.BraxosApiService
import com.dalteza.fusionapplication.feature.braxos.BraxosAuthInterceptor
import com.dalteza.fusionapplication.feature.braxos.BraxosBeaconScanner
import com.dalteza.fusionapplication.feature.braxos.BraxosHostService
import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore
import com.dalteza.fusionapplication.feature.openpath.OpenpathApi as OpenpathService
import com.dalteza.fusionapplication.feature.openpath.OpenpathViewModel
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Has no fields, so nothing is cached here: calling a provider twice builds a second Gson,
 * repository, client or Retrofit, while the reading methods return what their source holds at call
 * time.
 */
class AppModule {

    fun provideGson(): Gson = Gson()
    fun provideConciergeRepository(): ConciergeRepository = ConciergeRepository()

    fun provideSharedPrefWrapper(context: Context): AppPreferences {
        return AppPreferences(context)
    }

    /**
     * Reads userDetails when called, so the result is whatever the SessionCache holds at that
     * moment.
     */
    fun provideUserModel(cbreConfig: SessionCache): UserModel {
        return cbreConfig.userDetails
    }

    fun provideSettingsRepository(): SharedSpaceRepository {
        return SharedSpaceRepository()
    }

    fun provideAppMenuRepository(): AppMenuRepository {
        return AppMenuRepository()
    }

    fun provideApiBaseUrl(): String {
        return AppConsts.BASE_URL_API
    }

    // -----------------------------
    // Braxos
    // -----------------------------

    fun provideBraxosBaseUrl(): String {
        // Returns the JVM system property braxos.serverUrl when set, else the fixed default;
        // Retrofit rejects a base URL whose path does not end in a slash.
        val url = System.getProperty("braxos.serverUrl", "https://liftoff-api.braxos.com/v1/")
        return url
    }

    fun provideBraxosHttpClient(
        builder: OkHttpClient.Builder,
        sharedPrefWrapper: AppPreferences,
        gson: Gson
    ): OkHttpClient {
        // Adds BraxosAuthInterceptor to the passed builder itself, so any later client built from
        // that same builder also carries it, and it runs after the interceptors
        // provideOkHttpBuilder added.
        builder.addInterceptor(BraxosAuthInterceptor(sharedPrefWrapper, gson))
        return builder.build()
    }

    fun provideBraxosApiService(retrofit: Retrofit): BraxosApiService {
        val service = retrofit.create(BraxosApiService::class.java)
        return service
    }

    fun provideBraxosBeaconScanner(context: Context): BraxosBeaconScanner {
        // The cast throws ClassCastException if the application object is not a CbreApplication,
        // as do the other providers making this cast.
        val app = context.applicationContext as CbreApplication
        val scanner = app.braxosManager
        return scanner
    }

    fun provideBraxosHostService(retrofit: Retrofit): BraxosHostService {
        val service = retrofit.create(BraxosHostService::class.java)
        return service
    }

    /**
     * GsonConverterFactory.create() with no argument makes its own default Gson instead of using
     * the one from provideGson.
     */
    fun provideRetrofit(BASE_URL: String, httpClient: OkHttpClient): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit
    }

    fun provideHostApi(gson: Gson, retrofit: Retrofit): HostApi {
        return HostApiImpl(gson, retrofit)
    }

    fun provideAppDataRepository(): AppDataRepository {
        return AppDataRepository()
    }

    fun provideCbreConfig(context: Context): SessionCache {
        val app = context.applicationContext as CbreApplication
        return app.cbreConfig
    }

    fun provideAppConfigRepository(): AppConfigRepository {
        return AppConfigRepository()
    }

    fun provideBuildingData(context: Context): BuildingDataModel {
        val app = context.applicationContext as CbreApplication
        return app.cbreConfig.buildingData
    }

    /**
     * Level NONE makes this interceptor log nothing, though every builder from
     * provideOkHttpBuilder still includes it.
     */
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    fun provideOkHttpBuilder(httpLoggingInterceptor: HttpLoggingInterceptor): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)

        // Builds its own AppPreferences from AppContextHolder; isHttpMonitoring is read once here,
        // so changing it affects only builders created afterwards.
        val appPreferences = AppPreferences(AppContextHolder.getInstance().appContext)
        if (appPreferences.isHttpMonitoring) {
            val context = AppContextHolder.getInstance().appContext
            builder.addInterceptor(ChuckerInterceptor(context))
        }
        return builder
    }
    fun provideChuckerHttpClient(builder: OkHttpClient.Builder): OkHttpClient {
        // OkHttp runs application interceptors in the order added, so logging and Chucker see each
        // request before AuthInterceptor handles it; this also changes the passed builder.
        builder.addInterceptor(AuthInterceptor())
        // Gets the builder before build(), so whatever it sets there is part of the returned
        // client.
        CertificatePinning.configure(builder)
        return builder.build()
    }

    fun provideRetrofitForClient(
        httpClient: OkHttpClient,
        BASE_URL: String
    ): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun provideCbreSettings(context: Context): ResourceProvider = ResourceWrapper.getInstance()

    fun provideHomeRepository(): HomeRepository = HomeRepository()

    fun provideOpenpathService(retrofit: Retrofit): OpenpathService = retrofit.create(OpenpathService::class.java)

    fun provideMobileAccessServiceManager(context: Context): MobileAccessController {
        val app = context.applicationContext as CbreApplication
        return app.mobileAccessManager
    }

    fun provideScanForDoorsDataStore(mobileAccessServiceManager: MobileAccessController): MobileAccessScanForDoorsDataStore {
        return mobileAccessServiceManager.scanDoorsDataStore
    }

    fun provideDateFormats(cbreConfig: SessionCache): DateFormats {
        // Goes through buildingData on each call, so the result follows the building data the
        // SessionCache holds then.
        return cbreConfig.buildingData.dateFormats
    }

    // -----------------------------
    // Openpath DI
    // -----------------------------

    fun provideOpenpathManager(mobileAccessServiceManager: MobileAccessController): OpenpathViewModel{
       return mobileAccessServiceManager.openPathManager
    }
}
