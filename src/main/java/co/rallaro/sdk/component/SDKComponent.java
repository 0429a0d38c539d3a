/*
 * Holds and builds the SDK's shared objects. The static factory records the context, client id,
 * token store, user id, environment and three startup flags. Most accessors then build their
 * object on first call, keep it in a field and return that same instance afterwards. Retrofit
 * services share one authenticated interceptor, one retry interceptor and one Instabug
 * interceptor, and differ in base path, timeouts and Moshi setup; the OAuth service swaps in an
 * unauthenticated interceptor. Managers such as presence and health are wired from these
 * accessors, so asking for one builds its whole dependency graph, and the invalidate methods drop
 * cached state.
 */
package co.rallaro.sdk.component;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StatFs;

import co.rallaro.geofence.GeoFencesManager;
import co.rallaro.sdk.ProxySDKEnv;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.Api;
import co.rallaro.sdk.api.AuxApi;
import co.rallaro.sdk.api.Card;
import co.rallaro.sdk.api.CardsCacheSerializer;
import co.rallaro.sdk.api.ExpirableManager;
import co.rallaro.sdk.api.ExpirablesCacheSerializer;
import co.rallaro.geofence.data.GeoFenceInfo;
import co.rallaro.sdk.api.GeoFencesCacheSerializer;
import co.rallaro.sdk.api.HealthManager;
import co.rallaro.sdk.api.HistoryEntry;
import co.rallaro.sdk.api.LogsApi;
import co.rallaro.sdk.api.MoshiBuilders;
import co.rallaro.sdk.api.OAuth;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceCacheSerializer;
import co.rallaro.sdk.api.PresenceManager;
import co.rallaro.sdk.api.TimelineCacheSerializer;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.api.http.AuthenticatedInterceptor;
import co.rallaro.sdk.api.http.RequestInterceptor;
import co.rallaro.sdk.api.http.RetryInterceptor;
import co.rallaro.sdk.api.http.UnauthenticatedInterceptor;
import co.rallaro.sdk.services.BleScannerGuardManager;
import co.rallaro.sdk.services.FileLoggingManager;
import co.rallaro.sdk.services.PushNotificationsClientManager;
import co.rallaro.sdk.settings.BooleanSetting;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.settings.Settings;
import co.rallaro.sdk.settings.StringSetting;
import co.rallaro.sdk.util.AnalyticsUtil;
import co.rallaro.sdk.util.BuildUtil;
import co.rallaro.sdk.util.FileUtil;
import co.rallaro.sdk.util.Fmea;
import co.rallaro.sdk.util.KeystoreUtil;
import co.rallaro.sdk.util.LocationUtil;
import co.rallaro.sdk.util.MarketAwareAnalyticsLogListener;
import co.rallaro.sdk.util.NotificationUtil;
import co.rallaro.sdk.util.OAuthTokenStore;
import co.rallaro.sdk.util.ProxyEventListener;
import co.rallaro.sdk.util.ProxyEventUtil;

import com.instabug.library.okhttplogger.InstabugOkhttpInterceptor;
import com.polidea.rxandroidble2.RxBleClient;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import app.geofence.GeofenceHolder;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import timber.log.Timber;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Instances exist only through create(), because the constructor is private; env and context must
 * be set before any Retrofit, cache or setting accessor runs, since each of those reads them.
 */
public class SDKComponent {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private BluetoothManager bluetoothManager;
    private ConnectivityManager connectivityManager;
    private KeystoreUtil keystoreUtil;
    /**
     * Application-level context passed to create(); it is used for system services, settings,
     * caches, notifications and the BLE client.
     */
    private Context context;
    private AnalyticsUtil analyticsUtil;
    private LogsApi logsApi;
    private Api api;
    /**
     * Error-body converters, each taken from its own freshly built Retrofit, so they decode with
     * the same Moshi setup as the matching service.
     */
    private Converter<ResponseBody, co.rallaro.sdk.api.Error> authenticatedErrorConverter;
    private Converter<ResponseBody, co.rallaro.sdk.api.Error> oAuthErrorConverter;
    private AuthenticatedInterceptor authenticatedInterceptor;
    private UnauthenticatedInterceptor oAuthUnauthenticatedInterceptor;
    private RetryInterceptor retryInterceptor;
    private ProxyEventUtil eventUtil;
    private AuxApi auxApi;
    private AuxApi auxApiWithNullSerialisation;
    private Settings settings;
    private Setting<Boolean> autoLogReportingEnabledSetting;
    private Setting<Boolean> fileLoggingEnabledSetting;
    private Setting<Boolean> fileLogUploadingEnabledSetting;
    /**
     * Plain lists kept exactly as create() received them, unlike the flag fields next to them,
     * which are persisted Setting objects.
     */
    private List<String> fileLogUploadingDomainsSetting;
    private List<String> fileLogUploadingUsersSetting;
    private Setting<Boolean> logsEnabledSetting;
    private Setting<Boolean> debugNotificationsSetting;
    private Picasso picasso;
    private OkHttpClient picassoClient;
    private BuildUtil.AndroidModel model;
    private ProxySDKEnv env;
    private OAuthTokenStore oAuthTokenStore;
    private OAuth oAuth;
    private FileLoggingManager loggingManager;
    private LocationUtil locationUtil;
    /**
     * Starts as the user id from the stored token, if there is one, and is later overwritten only
     * through setUserId.
     */
    private String userId;
    public String clientId;
    private Setting<Boolean> userOrgWhitelistedForAutoReport;
    private PushNotificationsClientManager pushNotificationsClientManager;
    private RxBleClient rxBleClient;
    private Setting<Boolean> signalEnabledSetting;
    private Setting<String> fcmTokenSetting;
    private Setting<String> healthQrPayload;
    private Fmea fmea;
    /**
     * Each cache field is null until its accessor first runs and is set back to null by its
     * invalidate method, so the next access rebuilds it.
     */
    private DualCache<List<Card>> cardsCache;
    private DualCache<List<HistoryEntry>> timelineCache;
    private DualCache<Presence> presenceCache;
    private DualCache<Map<String, Presence>> expirablesCache;
    private ExpirableManager expirableManager;
    private GeoFencesManager geoFencesManager;
    /**
     * Built eagerly rather than lazily, and the same instance is attached to every OkHttp client
     * this class creates, including the image client.
     */
    private InstabugOkhttpInterceptor instabugOkhttpInterceptor = new InstabugOkhttpInterceptor();
    private BleScannerGuardManager bleScannerGuardManager;

    private PresenceManager presenceManager;
    private HealthManager healthManager;

    /**
     * Blocks direct construction so that every instance goes through create(), which fills in the
     * fields the lazy accessors depend on.
     */
    private SDKComponent() {}

    /**
     * Builds the client behind auxApi(): the bare base URL with no "v1/" suffix, 10 second
     * timeouts and the Moshi instance that includes the cards adapter.
     */
    private Retrofit createAuxRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(env.apiBaseUrl());
        // OkHttp runs application interceptors in the order they are added: authentication first,
        // then retry, logging and Instabug; RequestInterceptor is a network interceptor, so it
        // sees each request actually sent on the wire.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil()))
                .addInterceptor(getAuthenticatedInterceptor())
                .addInterceptor(getRetryInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(instabugOkhttpInterceptor)
                .connectTimeout(10_000, MILLISECONDS)
                .readTimeout(10_000, MILLISECONDS)
                .writeTimeout(10_000, MILLISECONDS)
                .build();
        return builder.client(httpClient).addConverterFactory(MoshiConverterFactory.create(MoshiBuilders.buildMoshiWithCardsAdapter())).build();
    }

    /**
     * Same client setup as createAuxRetrofit, but the converter is built separately so that only
     * auxApiWithNullSerialisation() changes how nulls are written.
     */
    private Retrofit createAuxRetrofitWithNullSerialisation() {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(env.apiBaseUrl());
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil()))
                .addInterceptor(getAuthenticatedInterceptor())
                .addInterceptor(getRetryInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(instabugOkhttpInterceptor)
                .connectTimeout(10_000, MILLISECONDS)
                .readTimeout(10_000, MILLISECONDS)
                .writeTimeout(10_000, MILLISECONDS)
                .build();
        // withNullSerialization makes Moshi write null fields as JSON null instead of leaving them
        // out of request bodies, so the server can tell a cleared value from an absent one.
        return builder.client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create(MoshiBuilders.buildMoshiWithCardsAdapter())
                        .withNullSerialization())
                .build();
    }

    /**
     * Yields null when there is no adapter or the device lacks the BLE feature, and
     * getBluetoothLeAdvertiser itself may return null when Bluetooth is off or advertising is
     * unsupported.
     */
    private BluetoothLeAdvertiser createBluetoothLeAdvertiser() {
        // The field check keeps an advertiser already found; the feature check runs only once an
        // adapter exists, thanks to short-circuit evaluation.
        if (bluetoothLeAdvertiser == null && bluetoothAdapter() != null
                && context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothLeAdvertiser = bluetoothAdapter().getBluetoothLeAdvertiser();
        }
        return bluetoothLeAdvertiser;
    }

    /**
     * The id and version number go to the DualCache builder, so renaming the id points at a
     * different cache, separate from entries written under the old one.
     */
    private DualCache<List<Card>> createCardsCache() {
        // The RAM layer counts every list as size 1 against a limit of 100, so it holds up to 100
        // entries whatever their length; the disk layer is capped at 50 * 1024 * 1024 = 52,428,800
        // bytes and serialised with CardsCacheSerializer.
        return new Builder<List<Card>>("cards-cache", 2)
                .useReferenceInRam(100, list -> 1)
                .useSerializerInDisk(50 * 1024 * 1024, true, new CardsCacheSerializer(), context())
                .build();
    }

    /**
     * Resolves the image cache folder under FileUtil's cache path and creates it if needed;
     * returns null only when the folder is missing and mkdirs fails.
     */
    private File createDefaultCacheDir() {
        File cache = new File(FileUtil.getCacheDirPath(context), "picasso-cache");
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                // A null directory tells createPicassoCache to skip the HTTP cache entirely
                // instead of pointing OkHttp at a folder that does not exist.
                cache = null;
            }
        }
        return cache;
    }

    /**
     * Same RAM and disk limits as the cards cache, holding one map of presences keyed by string
     * and serialised with ExpirablesCacheSerializer.
     */
    private DualCache<Map<String, Presence>> createExpirablesCache() {
        return new Builder<Map<String, Presence>>("expirables-cache", 2)
                .useReferenceInRam(100, list -> 1)
                .useSerializerInDisk(50 * 1024 * 1024, true, new ExpirablesCacheSerializer(), context())
                .build();
    }

    /**
     * Geofence lists use the same 100 entry RAM and 50 MiB disk limits as the other caches, with
     * their own id and serializer.
     */
    private DualCache<List<GeoFenceInfo>> createGeoFencesCache() {
        return new Builder<List<GeoFenceInfo>>("geofences-cache", 1)
                .useReferenceInRam(100, list -> 1)
                .useSerializerInDisk(50 * 1024 * 1024, true, new GeoFencesCacheSerializer(), context())
                .build();
    }

    /**
     * Log uploads get twice the timeouts of the other clients, 20 seconds for connect, read and
     * write, and use the Moshi setup without the cards adapter, on the bare base URL.
     */
    private Retrofit createLogsRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(env.apiBaseUrl());
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil()))
                .addInterceptor(getAuthenticatedInterceptor())
                .addInterceptor(getRetryInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(instabugOkhttpInterceptor)
                .connectTimeout(20_000, MILLISECONDS)
                .readTimeout(20_000, MILLISECONDS)
                .writeTimeout(20_000, MILLISECONDS)
                .build();
        return builder.client(httpClient).addConverterFactory(MoshiConverterFactory.create(MoshiBuilders.buildMoshiWithoutCardsAdapter())).build();
    }

    /**
     * Token requests cannot carry the stored bearer token, so this client differs from
     * createRetrofit in using getOauthInterceptor instead of the authenticated interceptor and in
     * building Moshi with the cards adapter.
     */
    private Retrofit createOAuthRetrofit() {
        // Retrofit requires a base URL that ends in "/", so env.apiBaseUrl() must end with one for
        // this "v1/" suffix to resolve. OAuth paths are relative to v1.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(env.apiBaseUrl() + "v1/");
        // Retry, logging and Instabug interceptors are the same shared instances used by the
        // authenticated clients.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil()))
                .addInterceptor(getOauthInterceptor())
                .addInterceptor(getRetryInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(instabugOkhttpInterceptor)
                .connectTimeout(10_000, MILLISECONDS)
                .readTimeout(10_000, MILLISECONDS)
                .writeTimeout(10_000, MILLISECONDS)
                .build();
        return builder.client(httpClient).addConverterFactory(MoshiConverterFactory.create(MoshiBuilders.buildMoshiWithCardsAdapter())).build();
    }

    /**
     * Sizes the HTTP cache from the disk that holds its folder; returns null when the folder could
     * not be created, and createPicassoClient then builds a client with no cache.
     */
    private Cache createPicassoCache() {
        final File cacheDir = createDefaultCacheDir();
        if (cacheDir != null) {
            long cacheSize = calculateDiskCacheSize(cacheDir);
            return new Cache(cacheDir, cacheSize);
        }

        return null;
    }

    /**
     * Image requests pass through the authenticated interceptor so protected image URLs receive
     * the stored token; unlike the API clients there is no retry or logging interceptor and
     * OkHttp's default timeouts apply.
     */
    private OkHttpClient createPicassoClient(AuthenticatedInterceptor interceptor, Cache cache, AnalyticsUtil answersUtil) {
        // followRedirects(false) hands 3xx responses back to the image loader unchanged instead of
        // letting OkHttp follow them to another location.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil))
                .addInterceptor(instabugOkhttpInterceptor)
                .followRedirects(false);
        // Without a cache every image is fetched from the network each time.
        if (cache != null) {
            builder.cache(cache);
        }
        return builder.build();
    }

    /**
     * A single Presence value per key, with the same RAM entry count and disk cap as the list
     * caches.
     */
    private DualCache<Presence> createPresenceCache() {
        return new Builder<Presence>("presence-cache", 1)
                .useReferenceInRam(100, (list) -> 1)
                .useSerializerInDisk(50 * 1024 * 1024, true, new PresenceCacheSerializer(), context())
                .build();
    }


    /**
     * Main API client: the same "v1/" base and timeouts as OAuth, but authenticated, and it uses
     * the Moshi setup without the cards adapter.
     */
    private Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(env.apiBaseUrl() + "v1/");
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestInterceptor(RequestInterceptor.Level.Network, context, answersUtil()))
                .addInterceptor(getAuthenticatedInterceptor())
                .addInterceptor(getRetryInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(instabugOkhttpInterceptor)
                .connectTimeout(10_000, MILLISECONDS)
                .readTimeout(10_000, MILLISECONDS)
                .writeTimeout(10_000, MILLISECONDS)
                .build();
        // apiErrorConverter() builds another instance through this method, so errors are decoded
        // with this same converter setup.
        return builder.client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create(MoshiBuilders.buildMoshiWithoutCardsAdapter()))
                .build();
    }

    /**
     * Timeline history lists share the 100 entry RAM and 50 MiB disk limits used by every cache
     * here.
     */
    private DualCache<List<HistoryEntry>> createTimelineCache() {
        return new Builder<List<HistoryEntry>>("timeline-cache", 1)
                .useReferenceInRam(100, list -> 1)
                .useSerializerInDisk(50 * 1024 * 1024, true, new TimelineCacheSerializer(), context())
                .build();
    }

    /**
     * Builds the service notification through NotificationUtil using this component's context and
     * the caller's channel id and description.
     */
    private Notification buildFenceServiceNotification(String channelId, String channelDescription) {
        return NotificationUtil.getServiceNotification(context, channelId, channelDescription, true, false);
    }

    /**
     * Created once on first use and shared by every authenticated Retrofit client and the image
     * client, all reading tokens from the same oAuthTokenStore set in create().
     */
    private AuthenticatedInterceptor getAuthenticatedInterceptor() {
        if (authenticatedInterceptor == null) {
            authenticatedInterceptor = new AuthenticatedInterceptor(oAuthTokenStore);
        }
        return authenticatedInterceptor;
    }

    /**
     * Returns a new interceptor on each call rather than a shared one; at level NONE it logs no
     * request or response data, so raising the level here turns on body logging for every client
     * at once.
     */
    private HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    /**
     * Worked example: 32 GiB of total blocks gives about 1.6 GiB at 5%, which the upper bound cuts
     * to 50 MiB; 64 MiB total gives 3.2 MiB, which the lower bound raises to 5 MiB.
     */
    private long calculateDiskCacheSize(File dir) {
        // Fallback used when StatFs throws, so a failed query still yields the 5 MiB minimum.
        long size = 5 * 1024 * 1024;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Block count times block size is the total size of the file system, not its free
            // space, despite the variable name.
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Target 5% of the total space.
            size = available / 20;
        } catch (Exception e) {
            // The failure is logged and the method goes on with the 5 MiB default rather than
            // failing cache creation.
            Timber.e(new Exception(e));
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }

    /**
     * Single lazily created interceptor used only by the OAuth client.
     */
    private UnauthenticatedInterceptor getOauthInterceptor() {
        if (oAuthUnauthenticatedInterceptor == null) {
            oAuthUnauthenticatedInterceptor = new UnauthenticatedInterceptor();
        }
        return oAuthUnauthenticatedInterceptor;
    }

    /**
     * One retry interceptor instance is shared by every API client built here.
     */
    private RetryInterceptor getRetryInterceptor() {
        if (retryInterceptor == null) {
            retryInterceptor = new RetryInterceptor();
        }
        return retryInterceptor;
    }

    /**
     * Every Setting accessor goes through this, so all flags share one Settings object bound to
     * the component's context.
     */
    private Settings provideSettings() {
        if (settings == null) {
            settings = new Settings(context);
        }
        return settings;
    }

    /**
     * Order matters: context is set first because the settings calls below need it, and the token
     * store is set before initUserId reads it.
     */
    public static SDKComponent create(Context context, String clientId, OAuthTokenStore resolver, ProxySDKEnv env, boolean fileLoggingEnabled, boolean fileLogUploadingEnabled, List<String> fileLogUploadingDomains, List<String> fileLogUploadingUsers, boolean debugNotificationsEnabled) {
        Timber.i("SDKComponent created");
        SDKComponent component = new SDKComponent();
        component.context = context;
        component.clientId = clientId;
        component.oAuthTokenStore = resolver;
        // Reads the stored token once at creation; a later login must call setUserId to update the
        // id.
        component.initUserId(resolver);
        // env is only read lazily by the Retrofit builders, so setting it after initUserId is
        // harmless, but it must be set before any API accessor is called.
        component.env = env;
        // These three flags are written to settings on every create(), so the stored value always
        // matches the latest startup arguments and their BooleanSetting defaults only apply before
        // this runs.
        component.fileLoggingEnabledSetting().set(fileLoggingEnabled);
        component.fileLogUploadingEnabledSetting().set(fileLogUploadingEnabled);
        component.debugNotificationsSetting().set(debugNotificationsEnabled);
        // The domain and user lists are kept only in memory, not written to settings, and may be
        // null if the caller passed null.
        component.fileLogUploadingDomainsSetting = fileLogUploadingDomains;
        component.fileLogUploadingUsersSetting = fileLogUploadingUsers;

        return component;
    }

    // The clientId is only given once at SDK initialisation, but the user can change afterwards.
    private void initUserId(OAuthTokenStore resolver) {
        // A null store, a missing token or any null link in token.user.id leaves userId unchanged,
        // which is null on a fresh component.
        if (resolver != null) {
            Token token = resolver.loadToken();
            if (token != null && token.user != null && token.user.id != null) {
                this.userId = token.user.id;
            }
        }
    }


    /**
     * Shared analytics helper; network interceptors and managers receive this same instance, so a
     * listener set through setAnalyticsLogListener reaches them all.
     */
    public AnalyticsUtil answersUtil() {
        if (analyticsUtil == null) {
            analyticsUtil = new AnalyticsUtil();
        }
        return analyticsUtil;
    }

    /**
     * Built once from createRetrofit; later calls reuse the same service proxy and OkHttp client.
     */
    public Api api() {
        if (api == null) {
            api = createRetrofit().create(Api.class);
        }
        return api;
    }

    /**
     * Uses a separate Retrofit from api(), but with identical base URL and Moshi setup, so error
     * JSON is decoded the same way as successful bodies.
     */
    public Converter<ResponseBody, co.rallaro.sdk.api.Error> apiErrorConverter() {
        if (authenticatedErrorConverter == null) {
            Retrofit authenticatedRetrofit = createRetrofit();
            authenticatedErrorConverter = authenticatedRetrofit.responseBodyConverter(co.rallaro.sdk.api.Error.class, new Annotation[0]);
        }
        return authenticatedErrorConverter;
    }

    /**
     * Persisted under "autoLogReportingEnabled", default false; the key string selects the stored
     * entry, so changing it reads a different value.
     */
    public Setting<Boolean> autoLogReportingEnabledSetting() {
        if (autoLogReportingEnabledSetting == null) {
            autoLogReportingEnabledSetting = new BooleanSetting(provideSettings(), "autoLogReportingEnabled", false);
        }
        return autoLogReportingEnabledSetting;
    }

    /**
     * Service for calls rooted at the bare base URL; omits null fields when serialising request
     * bodies.
     */
    public AuxApi auxApi() {
        if (auxApi == null) {
            auxApi = createAuxRetrofit().create(AuxApi.class);
        }
        return auxApi;
    }

    /**
     * Same endpoints as auxApi but keeps null fields in request JSON; pick this one when a request
     * must explicitly clear a value.
     */
    public AuxApi auxApiWithNullSerialisation() {
        if (auxApiWithNullSerialisation == null) {
            auxApiWithNullSerialisation = createAuxRetrofitWithNullSerialisation().create(AuxApi.class);
        }
        return auxApiWithNullSerialisation;
    }

    /**
     * Cached only once non-null; if getAdapter returns null, later calls ask the manager again.
     */
    public BluetoothAdapter bluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager().getAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Because the advertiser is stored only when found, a call made while Bluetooth is unavailable
     * returns null and a later call can still succeed.
     */
    public BluetoothLeAdvertiser bluetoothLeAdvertiser() {
        if (bluetoothLeAdvertiser == null) {
            bluetoothLeAdvertiser = createBluetoothLeAdvertiser();
        }
        return bluetoothLeAdvertiser;
    }

    /**
     * Looked up from the context's system services once and kept for the component's lifetime.
     */
    public BluetoothManager bluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return bluetoothManager;
    }

    /**
     * Rebuilt on the next call after invalidateCardsCache clears the field.
     */
    public DualCache<List<Card>> cardsCache() {
        if (cardsCache == null) {
            cardsCache = createCardsCache();
        }
        return cardsCache;
    }

    /**
     * Same value as the public clientId field set in create().
     */
    public String clientId() {
        return clientId;
    }

    /**
     * System connectivity service, passed on to PresenceManager.
     */
    public ConnectivityManager connectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Returns the context given to create(); accessors use this or the field directly.
     */
    public Context context() {
        return context;
    }


    /**
     * Persisted under "debugNotificationsEnabled"; create() overwrites it from its argument.
     */
    public Setting<Boolean> debugNotificationsSetting() {
        if (debugNotificationsSetting == null) {
            debugNotificationsSetting = new BooleanSetting(provideSettings(), "debugNotificationsEnabled", false);
        }
        return debugNotificationsSetting;
    }

    /**
     * Reads ANDROID_ID from the secure settings on each call; the annotation only silences the
     * lint warning about hardware identifiers.
     */
    @SuppressLint("HardwareIds")
    public String deviceId() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Receives the expirables cache that exists when the manager is first built.
     */
    public ExpirableManager expirableManager() {
        if (expirableManager == null) {
            expirableManager = new ExpirableManager(context, expirablesCache());
        }
        return expirableManager;
    }

    /**
     * Rebuilt on the next call after invalidateExpirablesCache clears the field.
     */
    public DualCache<Map<String, Presence>> expirablesCache() {
        if (expirablesCache == null) {
            expirablesCache = createExpirablesCache();
        }
        return expirablesCache;
    }

    /**
     * Persisted under "fcmToken" with an empty-string default until a token is stored.
     */
    public Setting<String> fcmTokenSetting() {
        if (fcmTokenSetting == null) {
            fcmTokenSetting = new StringSetting(provideSettings(), "fcmToken", "");
        }
        return fcmTokenSetting;
    }

    /**
     * Returns the list passed to create() as is, without copying.
     */
    public List<String> fileLogUploadingDomainsSetting() {
        return fileLogUploadingDomainsSetting;
    }

    /**
     * Persisted under "fileLogUploadingEnabled"; create() overwrites it from its argument.
     */
    public Setting<Boolean> fileLogUploadingEnabledSetting() {
        if (fileLogUploadingEnabledSetting == null) {
            fileLogUploadingEnabledSetting = new BooleanSetting(provideSettings(), "fileLogUploadingEnabled", false);
        }
        return fileLogUploadingEnabledSetting;
    }

    /**
     * Returns the user list passed to create() as is.
     */
    public List<String> fileLogUploadingUsersSetting() {
        return fileLogUploadingUsersSetting;
    }

    /**
     * Default true, unlike the other file-log flags, but create() sets it explicitly on startup.
     */
    public Setting<Boolean> fileLoggingEnabledSetting() {
        if (fileLoggingEnabledSetting == null) {
            fileLoggingEnabledSetting = new BooleanSetting(provideSettings(), "fileLoggingEnabled", true);
        }
        return fileLoggingEnabledSetting;
    }

    /**
     * One file logging manager per component, bound to the component's context.
     */
    public FileLoggingManager fileLoggingManager() {
        if (loggingManager == null) {
            loggingManager = new FileLoggingManager(context);
        }
        return loggingManager;
    }

    /**
     * Backed by the userOrgWhitelistedForAutoReport field and stored under "userOrgWhiteListed",
     * default false.
     */
    public Setting<Boolean> fileUploadingOrgWhiteListedSetting() {
        if (userOrgWhitelistedForAutoReport == null) {
            userOrgWhitelistedForAutoReport = new BooleanSetting(provideSettings(), "userOrgWhiteListed", false);
        }
        return userOrgWhitelistedForAutoReport;
    }


    /**
     * Created with no arguments on first use and shared thereafter.
     */
    public Fmea fmea() {
        if (fmea == null) {
            fmea = new Fmea();
        }
        return fmea;
    }

    /**
     * Example: package "com.example.app" and device id "abc123" produce "com.example.app-abc123".
     */
    @SuppressLint("HardwareIds")
    public String formattedDeviceId() {
        return String.format("%s-%s", context().getPackageName(), deviceId());
    }

    /**
     * Takes the manager from the process-wide GeofenceHolder and attaches the listener only on the
     * first call; later calls return the stored instance without adding another listener.
     */
    public GeoFencesManager geoFencesManager() {
        GeoFencesManager manager;
        if (geoFencesManager != null) {
            manager = geoFencesManager;
        } else {
            manager = GeofenceHolder.INSTANCE.getGeoFencesManager(context);
            // The listener reads the settings and BLE state when a fence event fires, not when it
            // is registered, so it always sees current values.
            manager.setListener(() -> {
                // Nothing is shown while no token is stored, so fence events stay silent for users
                // who are not logged in.
                if (oAuthResolver().loadToken() != null) {
                    // First case: signalling is off, so the user is told to turn it on; the
                    // Bluetooth check runs only when signalling is enabled, and if both are fine
                    // no notification appears.
                    if (!signalEnabledSetting().get()) {
                        NotificationUtil.showGeoFenceNotification(context, context.getString(R.string.geo_fence_entered_without_proxy_notification_title));
                    } else if (rxBleClient().getState().equals(RxBleClient.State.BLUETOOTH_NOT_ENABLED)) {
                        NotificationUtil.showGeoFenceNotification(context, context.getString(R.string.geo_fence_entered_without_bluetooth_notification_title));
                    }
                }
            });
            // Stored after the listener is set, so the instance handed out by this accessor always
            // carries the listener.
            geoFencesManager = manager;
        }

        return manager;
    }

    /**
     * Keystore helper bound to the context, created on first use.
     */
    public KeystoreUtil getKeyStoreUtil() {
        if (keystoreUtil == null) {
            keystoreUtil = new KeystoreUtil(context);
        }
        return keystoreUtil;
    }

    /**
     * Building it also builds api() and apiErrorConverter() if they do not exist yet.
     */
    public HealthManager healthManager() {
        if (healthManager == null) {
            healthManager = new HealthManager(context, api(), apiErrorConverter());
        }
        return healthManager;
    }

    /**
     * Persisted under "healthQrPayload", default empty string.
     */
    public Setting<String> healthQrPayload() {
        if (healthQrPayload == null) {
            healthQrPayload = new StringSetting(provideSettings(), "healthQrPayload", "");
        }
        return healthQrPayload;
    }

    /**
     * Calls the accessor rather than reading the field, so a cache is built even if none existed
     * and invalidate still clears disk entries written by an earlier run; any error is logged
     * instead of thrown.
     */
    public void invalidateCardsCache() {
        Timber.d("invalidateCardsCache");
        try {
            if (cardsCache() != null) {
                cardsCache.invalidate();
                // Clearing the field forces the next cardsCache() call to build a fresh DualCache
                // object.
                cardsCache = null;
            }
        } catch (Exception e) {
            Timber.e(new Exception(e), "invalidateCardsCache Failed: %s", e.getMessage());
        }
    }

    /**
     * Same build, invalidate and clear pattern as the cards cache, but exceptions are not caught
     * here.
     */
    public void invalidateExpirablesCache() {
        if (expirablesCache() != null) {
            expirablesCache.invalidate();
            expirablesCache = null;
        }
    }

    /**
     * Releases the geofence manager instead of clearing a cache field; the call builds the manager
     * and attaches its listener first if none exists, and the stored instance is kept.
     */
    public void invalidateGeoFencesCache() {
        geoFencesManager().release();
    }

    /**
     * Does nothing if no image loader exists; the next picasso() builds a new loader on the same
     * stored OkHttp client and HTTP cache.
     */
    public void invalidatePicasso() {
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
    }

    /**
     * Builds the presence cache if needed so stored disk entries are cleared too, then drops the
     * reference.
     */
    public void invalidatePresenceCache() {
        if (presenceCache() != null) {
            presenceCache.invalidate();
            presenceCache = null;
        }
    }

    /**
     * Same pattern for the timeline cache: build if needed, invalidate, then drop the reference.
     */
    public void invalidateTimelineCache() {
        if (timelineCache() != null) {
            timelineCache.invalidate();
            timelineCache = null;
        }
    }

    /**
     * Created with no arguments on first use.
     */
    public LocationUtil locationUtil() {
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    /**
     * Uses the 20 second log client, so a slow upload does not hit the 10 second limit of the
     * other services.
     */
    public LogsApi logsApi() {
        if (logsApi == null) {
            logsApi = createLogsRetrofit().create(LogsApi.class);
        }
        return logsApi;
    }

    /**
     * Persisted under "logsEnabled", default true.
     */
    public Setting<Boolean> logsEnabledSetting() {
        if (logsEnabledSetting == null) {
            logsEnabledSetting = new BooleanSetting(provideSettings(), "logsEnabled", true);
        }
        return logsEnabledSetting;
    }

    /**
     * Maps Build.MODEL through BuildUtil once; the device model cannot change while the process
     * runs.
     */
    public BuildUtil.AndroidModel model() {
        if (model == null) {
            model = BuildUtil.AndroidModel.fromModel(Build.MODEL);
        }
        return model;
    }

    /**
     * Token endpoints are served from the unauthenticated client, relative to the "v1/" base.
     */
    public OAuth oAuth() {
        if (oAuth == null) {
            oAuth = createOAuthRetrofit().create(OAuth.class);
        }
        return oAuth;
    }

    /**
     * Comes from a separate OAuth Retrofit, so token error bodies are decoded with the
     * cards-adapter Moshi setup.
     */
    public Converter<ResponseBody, co.rallaro.sdk.api.Error> oAuthErrorConverter() {
        if (oAuthErrorConverter == null) {
            oAuthErrorConverter = createOAuthRetrofit().responseBodyConverter(co.rallaro.sdk.api.Error.class, new Annotation[0]);
        }
        return oAuthErrorConverter;
    }

    /**
     * The token store given to create(); it may be null, which initUserId tolerates.
     */
    public OAuthTokenStore oAuthResolver() {
        return oAuthTokenStore;
    }

    /**
     * The loader downloads through picassoClient(), so images share its authentication, cache and
     * redirect rules.
     */
    public Picasso picasso() {
        if (picasso == null) {
            OkHttpClient client = picassoClient();
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
        return picasso;
    }

    /**
     * The client stays alive across invalidatePicasso(); only the loader wrapping it is replaced.
     */
    public OkHttpClient picassoClient() {
        if (picassoClient == null) {
            picassoClient = createPicassoClient(getAuthenticatedInterceptor(), createPicassoCache(), answersUtil());
        }
        return picassoClient;
    }

    /**
     * Rebuilt on the next call after invalidatePresenceCache clears the field.
     */
    public DualCache<Presence> presenceCache() {
        if (presenceCache == null) {
            presenceCache = createPresenceCache();
        }
        return presenceCache;
    }

    /**
     * The first call forces creation of every listed dependency, including the geofence manager
     * with its listener and the health manager; later calls reuse the stored manager.
     */
    public PresenceManager presenceManager() {
        if (presenceManager == null) {
            presenceManager = PresenceManager.create(
                    context,
                    api(),
                    apiErrorConverter(),
                    presenceCache(),
                    connectivityManager(),
                    expirableManager(),
                    signalEnabledSetting(),
                    rxBleClient(),
                    answersUtil(),
                    geoFencesManager(),
                    healthManager()
            );
        }
        return presenceManager;
    }

    /**
     * Event listeners set through setProxyEventListener attach to this shared instance.
     */
    public ProxyEventUtil proxyEventUtil() {
        if (eventUtil == null) {
            eventUtil = new ProxyEventUtil();
        }
        return eventUtil;
    }

    /**
     * Created with no arguments on first use.
     */
    public PushNotificationsClientManager pushNotificationsClientManager() {
        if (pushNotificationsClientManager == null) {
            pushNotificationsClientManager = new PushNotificationsClientManager();
        }
        return pushNotificationsClientManager;
    }

    /**
     * RxAndroidBle client for the context, shared with the geofence listener and PresenceManager.
     */
    public RxBleClient rxBleClient() {
        if (rxBleClient == null) {
            rxBleClient = RxBleClient.create(context);
        }
        return rxBleClient;
    }

    /**
     * Scanner guard bound to the context, created on first use.
     */
    public BleScannerGuardManager scannerGuardManager() {
        if (bleScannerGuardManager == null) {
            bleScannerGuardManager = new BleScannerGuardManager(context);
        }
        return bleScannerGuardManager;
    }

    /**
     * Creates the analytics helper if needed, so a listener set before any network client exists
     * is still in place when they are built.
     */
    public void setAnalyticsLogListener(MarketAwareAnalyticsLogListener analyticsLogListener) {
        answersUtil().setAnalyticsLogListener(analyticsLogListener);
    }

    /**
     * Creates the event helper if needed before attaching the listener.
     */
    public void setProxyEventListener(ProxyEventListener listener) {
        proxyEventUtil().setEventListener(listener);
    }

    /**
     * Only way to change the user after create(), for example after a new login.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Persisted under "signalEnabled", default false; the geofence listener reads it on every
     * fence event.
     */
    public Setting<Boolean> signalEnabledSetting() {
        if (signalEnabledSetting == null) {
            signalEnabledSetting = new BooleanSetting(provideSettings(), "signalEnabled", false);
        }
        return signalEnabledSetting;
    }

    /**
     * Rebuilt on the next call after invalidateTimelineCache clears the field.
     */
    public DualCache<List<HistoryEntry>> timelineCache() {
        if (timelineCache == null) {
            timelineCache = createTimelineCache();
        }
        return timelineCache;
    }

    /**
     * Null until a stored token supplies an id or setUserId is called.
     */
    public String userId() {
        return this.userId;
    }

}
