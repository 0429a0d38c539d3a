/*
 * Keeps track of presences (server-resolved records for fixtures) and the Bluetooth sessions that
 * detect them, and stores each presence in presenceCache under its id, plus a separate "self"
 * entry. Three in-memory indexes tie them together: by target id, by presence id, and by session
 * address. Sessions register themselves and report changes through update, which raises enter,
 * exit, change and range events for listeners and queues automatic unlock commands. Server calls
 * (resolve, tokens, fixture provision, network, name, delete, health, prefetch) run through
 * Retrofit and report results through an ApiCallback or through listener status codes.
 * registerPresence is the common step that links a presence to a session, carries state over from
 * the presence it replaces and writes the cache.
 */
package co.rallaro.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;

import androidx.collection.ArraySet;

import co.rallaro.geofence.GeoFencesManager;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.services.BaseChapMessage;
import co.rallaro.sdk.services.BaseService;
import co.rallaro.sdk.services.BleOtaUpdateProgress;
import co.rallaro.sdk.services.ChapRequest;
import co.rallaro.sdk.services.ProxyOperation;
import co.rallaro.sdk.services.Session;
import co.rallaro.sdk.services.SessionResult;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.tasks.di.DaggerSdkScheduledTasksWorkComponent;
import co.rallaro.sdk.util.AnalyticsUtil;
import co.rallaro.sdk.util.BuildUtil;
import co.rallaro.sdk.util.CryptoUtil;
import co.rallaro.sdk.util.NetworkUtil;
import co.rallaro.sdk.util.NotificationUtil;
import co.rallaro.sdk.util.RuntimeUtil;
import co.rallaro.sdk.util.SharedPreferencesUtil;
import co.rallaro.sdk.util.SysLog;

import com.polidea.rxandroidble2.RxBleClient;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import receipt.ReceiptPoster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import di.ProxyDataDiProvider;

import timber.log.Timber;

public class PresenceManager implements Observer {
    /**
     * needTokens compares a presence's remaining lifetime against this value. For example, a
     * presence that expires in 90 minutes (5,400,000 ms) is below it, so it needs tokens. The
     * field is static and not final, so assigning it changes the threshold for every manager
     * instance.
     */
    public static int MIN_TOKEN_THRESHOLD = 7200000; // 2 hours in milliseconds
    private ConnectivityManager cm;
    private Context context;
    private Api api;
    private GeoFencesManager geoFencesManager;
    private Setting<Boolean> signalEnabled;
    private DualCache<Presence> presenceCache;
    private ExpirableManager em;
    private RxBleClient rxBleClient;
    private AnalyticsUtil analyticsUtil;
    private HealthManager healthManager;
    private Converter<ResponseBody, Error> apiErrorConverter;
    /**
     * Keyed by session address. registerSession adds entries and removeSession deletes them.
     * closeAllSessions replaces the whole map. getSession, findSessionByPresenceId and
     * refreshGrants read it.
     */
    private Map<String, Session> sessionStore;
    /**
     * Keyed by presence.target.id and holding the latest presence registered for each fixture. A
     * put in registerPresence returns the previous entry, and that entry's runtime state is
     * carried over. values() and size() expose this map.
     */
    private Map<String, Presence> presenceTargetMap;
    /**
     * Keyed by presence.id, filled in parallel with presenceTargetMap. findPresenceIdByFixtureId,
     * findPresenceByPartialId and clearCacheByPresenceId scan or read it.
     */
    private Map<String, Presence> presenceDeviceMap;
    /**
     * Groups every session that has registered a presence by the fixture's target id.
     * getFreshestSession takes the minimum of a group under Session.FreshnessComparator. update
     * removes the group once its last session is lost.
     */
    private Map<String, Set<Session>> presenceSessionMap;
    /**
     * Listeners are called synchronously, in the order they were added, on whatever thread calls
     * the notify method.
     */
    private List<PresenceListener> listeners;
    /**
     * Formats token validity times in debug strings, for example "3:05:09 PM", with the US locale
     * fixed so output does not change with the device language.
     */
    private SimpleDateFormat simpleDateFormat;

    /**
     * Every index starts empty and nothing is loaded from presenceCache here, so the maps fill
     * only as registerPresence and registerSession run.
     */
    PresenceManager(Context context, Api api,
                    Converter<ResponseBody, Error> apiErrorConverter,
                    DualCache<Presence> presenceCache, ConnectivityManager cm, ExpirableManager em, Setting<Boolean> signalEnabled,
                    RxBleClient rxBleClient, AnalyticsUtil analyticsUtil, GeoFencesManager geoFencesManager, HealthManager healthManager) {
        listeners = new ArrayList<>();
        sessionStore = new ArrayMap<>();
        presenceTargetMap = new ArrayMap<>();
        presenceDeviceMap = new ArrayMap<>();
        presenceSessionMap = new ArrayMap<>();
        simpleDateFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);

        this.context = context;
        this.api = api;
        this.apiErrorConverter = apiErrorConverter;
        this.presenceCache = presenceCache;
        this.cm = cm;
        this.em = em;
        this.signalEnabled = signalEnabled;
        this.rxBleClient = rxBleClient;
        this.analyticsUtil = analyticsUtil;
        this.geoFencesManager = geoFencesManager;
        this.healthManager = healthManager;
    }

    /**
     * Public factory that passes its arguments to the package-private constructor in the same
     * order.
     */
    public static PresenceManager create(Context context, Api api,
                                         Converter<ResponseBody, Error> apiErrorConverter,
                                         DualCache<Presence> presenceCache, ConnectivityManager cm, ExpirableManager em, Setting<Boolean> signalEnabled,
                                         RxBleClient rxBleClient, AnalyticsUtil analyticsUtil,
                                         GeoFencesManager geoFencesManager, HealthManager healthManager) {
        return new PresenceManager(context, api, apiErrorConverter, presenceCache, cm, em, signalEnabled, rxBleClient, analyticsUtil , geoFencesManager, healthManager);
    }

    /**
     * contains() uses equals, so a listener added twice is kept once and receives each event a
     * single time.
     */
    public void addListener(PresenceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence and does nothing when the listener is absent.
     */
    public void removeListener(PresenceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Finds the presence by fixture id through presenceDeviceMap, then finds a session in
     * sessionStore with the same presenceId. The update is started with the reader type and
     * software version from the presence's health. Each missing piece produces a single ERROR
     * progress item rather than an error signal, so subscribers receive failures as normal
     * emissions.
     */
    public Observable<BleOtaUpdateProgress> bleOtaUpdate(String serialNumber, String path) {
        final File firmwareFile = new File(path);
        Timber.d("Request to update fixture [%s] with file %s", serialNumber, firmwareFile.getName());
        Presence presence = findPresenceIdByFixtureId(serialNumber);
        if (presence != null) {
            PresenceHealth health = presence.health;
            if (health != null) {
                // Takes the first matching session in sessionStore iteration order, which is not
                // necessarily the freshest one.
                Session session = findSessionByPresenceId(presence.id);
                if (session != null) {
                    return session.bleOtaUpdate(presence.id, health.readerType, health.sw, firmwareFile);
                } else {
                    return Observable.just(BleOtaUpdateProgress.ERROR("Invalid session."));
                }
            } else {
                return Observable.just(BleOtaUpdateProgress.ERROR("Missing health."));
            }
        } else {
            return Observable.just(BleOtaUpdateProgress.ERROR("Can not start OTA for fixture " + serialNumber + ". Presence not found"));
        }
    }

    /**
     * Cancels connection attempts of sessions whose cached presence targets a fixture other than
     * currentFixtureId. It makes two passes: first over sessions grouped under other fixtures,
     * then over every session in sessionStore. In both passes the decision is made on the presence
     * read from presenceCache by session.presenceId. Sessions with no cached presence, or whose
     * cached target id is null, are left alone.
     */
    public synchronized void cancelAllPendingConnections(String currentFixtureId) {
        if (currentFixtureId == null) {
            Timber.d("id of null is passed into cancelAllPendingConnections");
            return;
        }
        // Sessions are collected first and cancelled afterwards, so cancelConnect never runs while
        // presenceTargetMap is being iterated.
        List<Session> sessionsToCheck = new ArrayList<>();

        for (Map.Entry<String, Presence> entry : presenceTargetMap.entrySet()) {
            try {
                Presence presence = entry.getValue();

                // Skips the group of the current fixture, and entries that have no target or no
                // session group.
                if (presence != null && presence.target != null && presence.target.id != null && !presence.target.id.equals(currentFixtureId) && presenceSessionMap.get(presence.target.id) != null) {
                    sessionsToCheck.addAll(presenceSessionMap.get(presence.target.id));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Timber.e(new Exception(e));
            } catch (NullPointerException e) {
                Timber.e(new Exception(e));
            }
        }

        for (Session session : sessionsToCheck) {
            if (session != null) {
                // Checked again against the cached presence, because the cached presence for the
                // session can point at a different target than the map entry that led here.
                Presence immediate = getImmediate(session.presenceId);
                if (immediate != null && immediate.target != null && immediate.target.id != null && !immediate.target.id.equals(currentFixtureId)) {
                    Timber.i("[%s] Cancel pending connection if any for session", session.getName());
                    session.cancelConnect();
                }
            }
        }

        // The second pass reaches sessions in the store that belong to no fixture group. A session
        // found in both passes can receive cancelConnect twice.
        for (Map.Entry<String, Session> entry : sessionStore.entrySet()) {
            if (entry != null) {
                try {
                    Session session = entry.getValue();

                    if (session != null) {
                        Presence immediate = getImmediate(session.presenceId);
                        if (immediate != null && immediate.target != null && immediate.target.id != null && !immediate.target.id.equals(currentFixtureId)) {
                            Timber.i("[%s] Cancel pending connection if any for session", session.getName());
                            session.cancelConnect();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Timber.e(new Exception(e));
                }
            }
        }
    }

    /**
     * Removes expired tokens from the auto command and from the "unlock" command. It then
     * re-registers the presence, so the pruned lists are written to presenceCache and the indexes
     * point at this object. With a null presence nothing happens.
     */
    public void cleanUpTokens(Presence presence, Session session) {
        if (presence != null) {
            Command autoCommand = presence.getAutoCommand();
            if (autoCommand != null)
                autoCommand.removeExpiredTokens();
            Command manualCommand = presence.getCommand("unlock");
            if (manualCommand != null)
                manualCommand.removeExpiredTokens();

            registerPresence(presence, session);
        }
    }

    /**
     * The id is a target id. When the fixture is indexed, refreshPresenceCache removes its index
     * entries and cache entry and closes its sessions, and then listeners receive a success
     * status. When the fixture is not indexed, no status is sent at all.
     */
    public synchronized void clearCache(String id) {
        Presence presence = presenceTargetMap.get(id);
        if (presence != null) {
            refreshPresenceCache(presence.target.id);
            notifyClearCacheStatus(id, BaseService.FIXTURE_CLEAR_CACHE_SUCCESS, BaseService.FIXTURE_CLEAR_CACHE_SUCCESS_CLEARED);
        }
    }

    /**
     * Converts a presence id into its target id through presenceDeviceMap and passes it to
     * clearCache. presence.target is dereferenced without a check, so indexed presences are
     * expected to have a target.
     */
    public synchronized void clearCacheByPresenceId(String presenceId) {
        Presence presence = presenceDeviceMap.get(presenceId);
        if (presence != null && presence.target.id != null) {
            Timber.i("Presence is not null, and stickyId=%s", presence.target.id);
            clearCache(presence.target.id);
        } else {
            Timber.w("Presence not found in presenceDeviceMap");
        }
    }

    /**
     * Removes the in-memory fixture indexes for stickyId and the persisted entry for presenceId.
     * Either argument may be null to skip its part. presenceDeviceMap and sessionStore are not
     * touched, and no session is closed.
     */
    public synchronized void clearPresenceCache(String presenceId, String stickyId) {
        if (stickyId != null) {
            presenceSessionMap.remove(stickyId);
            presenceTargetMap.remove(stickyId);
        }
        if (presenceId != null) {
            try {
                // A failed cache delete is logged and otherwise ignored, so callers go on as if it
                // succeeded.
                this.presenceCache.delete(presenceId);
            } catch (Exception e) {
                Timber.e(new Exception(e));
            }
        }
    }

    public synchronized void closeAllIgnoredSessions() {
        // Make sure to use a copy of the sessionStore so we don't cause ConcurrentModificationException
        for (Session session : new ArrayList<>(sessionStore.values())) {
            // clearSession clears results, closes the session and removes it from sessionStore.
            // The session stays in any presenceSessionMap group it belongs to. Sessions that are
            // not ignored are left untouched.
            if (session != null && session.isIgnored()) {
                clearSession(session);
            }
        }
    }

    /**
     * Works in two phases. First it closes every session in sessionStore, then every session
     * grouped under a fixture that is still in presenceTargetMap, which reaches grouped sessions
     * that were never in the store. presenceTargetMap and presenceSessionMap keep their entries.
     */
    public synchronized void closeAllSessions() {
        // Make sure to use a copy of the sessionStore so we don't cause ConcurrentModificationException
        for (Session session : new ArrayList<>(sessionStore.values())) {
            if (session != null) {
                try {
                    Timber.i("[%s] Closing session", session.getName());
                    session.close();
                    // removeSession also detaches this manager as observer, so a closed session's
                    // later notifications no longer reach update.
                    removeSession(session);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Timber.e(new Exception(e));
                }
            }
        }

        List<Session> sessionsToClose = new ArrayList<>();

        for (Map.Entry<String, Presence> entry : presenceTargetMap.entrySet()) {
            if (entry != null) {
                try {
                    Presence presence = entry.getValue();
                    // presence.target is dereferenced here without a null check.
                    if (presence != null && presenceSessionMap.get(presence.target.id) != null) {
                        sessionsToClose.addAll(presenceSessionMap.get(presence.target.id));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Timber.e(new Exception(e));
                }
            }
        }
        // Sessions already closed in the first phase can be closed again here. Removing them a
        // second time is harmless: the address is no longer in the store, and deleteObserver
        // ignores observers that are absent.
        for (Session session : sessionsToClose) {
            if (session != null) {
                Timber.i("[%s] Closing session", session.getName());
                session.close();
                removeSession(session);
            }
        }

        // The store ends up empty, including entries whose value was null and were skipped by the
        // first loop.
        sessionStore = new ArrayMap<>();
    }

    /**
     * Failure codes: 2 null fixtureId, 4 session, 7 nonce, 8 nonce time, 5 presence, 9 enqueue
     * failed, 10 no command or request error.
     */
    public synchronized void configureFixtureNetwork(final String fixtureId, final String ssid, String password) {
        Timber.i("configureFixtureNetwork for fixtureId=%s to ssid=%s", fixtureId, ssid);

        if (fixtureId == null) {
            Timber.e(new Exception(), "configureFixtureNetwork fixtureId is null");
            notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_FIXTURE_ID);
            return;
        }
        // The freshest session for the fixture supplies the nonce and nonce timestamp the server
        // request must carry. Every check up to the presence lookup aborts before any network
        // traffic and reports its own failure code.
        final Session session = getFreshestSession(fixtureId);
        if (session == null) {
            notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_SESSION);
            Timber.e(new Exception(), "configureFixtureNetwork session is null");
            return;
        }
        if (session.getNonce() == null) {
            notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_NONCE);
            Timber.e(new Exception(), "configureFixtureNetwork nonce is null");
            return;
        }
        if (session.getNonceCreatedAt() == null) {
            notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_NONCE_TIMESTAMP);
            Timber.e(new Exception(), "configureFixtureNetwork nonce timestamp is null");
            return;
        }
        // The presence comes from presenceCache by the session's presenceId, not from
        // presenceTargetMap. Its commands list is the one extended when the server answers.
        final Presence presence = getImmediate(session.presenceId);
        if (presence == null) {
            notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_PRESENCE);
            Timber.e(new Exception(), "configureFixtureNetwork presence is null");
            return;
        }
        FixtureRequest fixtureRequest = new FixtureRequest(session.getNonce(), session.getNonceCreatedAt(), new Network(ssid, password));
        // Turns the HTTP outcome into listener statuses. Success is announced before the body is
        // inspected, so a success status can be followed by a failure status when the fixture has
        // no configure-network command or the command cannot be queued.
        ApiCallback<Fixture> cb = new ApiCallback<Fixture>() {
            @Override
            public void onSuccess(Fixture fixture) {
                Timber.i("Successfully sent wifi credentials: %s", fixture);
                notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_SUCCESS, BaseService.FIXTURE_CONFIGURE_NETWORK_SUCCESS_HTTP);
                if (fixture != null) {
                    Command command = fixture.getConfigureNetworkCommand();
                    if (command != null) {
                        Timber.i("Command '%s' available - enqueueing command for session: %s, saving to presence cache",
                                "configure-network", session.presenceId);
                        // With a null commands list the returned command is dropped and no status
                        // beyond the earlier success is sent.
                        if (presence.commands != null) {
                            presence.commands.add(command);
                            // Registering first puts the presence that holds the new command into
                            // presenceTargetMap. That is where enqueueUserCommand looks the
                            // fixture up by fixtureId, so the order of these two calls matters.
                            registerPresence(presence, session);
                            boolean enqueued = enqueueUserCommand(fixtureId, "configure-network");
                            Timber.i("Enqueue command result: %s", enqueued);
                            if (!enqueued) {
                                notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_COMMAND_NOT_ENQUEUED);
                            } else {
                                // The host command is added only after the network command was
                                // queued, and no registerPresence follows, so it is not put into
                                // presenceCache again here.
                                Command configureNetworkHostCommand = fixture.getConfigureNetworkHostCommand();
                                if (configureNetworkHostCommand != null) {
                                    Timber.i("Command '%s' available - storing command for session: %s, saving to presence cache",
                                            "configure-network-host", session.presenceId);
                                    presence.commands.add(configureNetworkHostCommand);
                                }
                            }
                        }
                    } else {
                        notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_HTTP);
                    }
                } else {
                    notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_HTTP);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_HTTP, throwable.getMessage());
            }
        };
        // Retrofit runs the call asynchronously. A non-2xx response is converted with
        // apiErrorConverter and its error text becomes the failure message. If the error body
        // cannot be parsed, that IOException is reported instead.
        api.updateFixture(fixtureId, fixtureRequest).enqueue(new Callback<Fixture>() {
            @Override
            public void onResponse(Call<Fixture> call, Response<Fixture> response) {
                if (!response.isSuccessful()) {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        cb.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        cb.onFailure(e);
                    }
                } else {
                    Fixture fixture = response.body();
                    cb.onSuccess(fixture);
                }
            }

            @Override
            public void onFailure(Call<Fixture> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        });
    }

    /**
     * Runs the same fixture, session and presence checks as configureFixtureNetwork, without the
     * nonce checks, and the method is not synchronized. On HTTP success the "reset" command is
     * queued while the presence is still indexed. The presence is then removed from the indexes
     * and the cache, and a success status is sent.
     */
    public void deleteFixture(final String fixtureId) {
        if (fixtureId == null) {
            Timber.e(new Exception(), "deleteFixture fixtureId is null");
            notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_FAILURE, BaseService.FIXTURE_DELETE_FAILURE_MISSING_FIXTURE_ID);
            return;
        }
        Session session = getFreshestSession(fixtureId);
        if (session == null) {
            notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_FAILURE, BaseService.FIXTURE_DELETE_FAILURE_MISSING_SESSION);
            Timber.e(new Exception(), "[%s] configureFixtureNetwork session is null", fixtureId);
            return;
        }
        final Presence presence = getImmediate(session.presenceId);
        if (presence == null) {
            notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_FAILURE, BaseService.FIXTURE_DELETE_FAILURE_MISSING_PRESENCE);
            Timber.e(new Exception(), "[%s] configureFixtureNetwork presence is null", fixtureId);
            return;
        }
        api.deleteFixture(fixtureId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Timber.w("[%s] deleteFixture Failed status=%d", fixtureId, response.code());
                    notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_FAILURE, BaseService.FIXTURE_DELETE_FAILURE_HTTP);
                } else {
                    Timber.d("[%s] deleteFixture success", fixtureId);
                    // This must run before clearPresenceCache, because enqueueUserCommand finds
                    // the fixture in presenceTargetMap, which clearPresenceCache empties. Its
                    // boolean result is not checked, and success is announced either way.
                    enqueueUserCommand(fixtureId, "reset");
                    clearPresenceCache(presence.id, presence.target.id);
                    notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_SUCCESS, BaseService.FIXTURE_DELETE_SUCCESS_HTTP);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Timber.e(new Exception(t), "[%s] deleteFixture Failed: %s", fixtureId, t.getMessage());
                notifyDeleteFixtureStatus(fixtureId, BaseService.FIXTURE_DELETE_FAILURE, BaseService.FIXTURE_DELETE_FAILURE_HTTP);
            }
        });
    }

    /**
     * Follows the same lookup as bleOtaUpdate. Failures come back as a single plain string on the
     * stream, so subscribers cannot tell them apart from diagnostic output by type.
     */
    public Observable<String> diagEventSubscribe(String fixtureId) {
        Presence presence = findPresenceIdByFixtureId(fixtureId);

        if (presence != null) {
            Session session = findSessionByPresenceId(presence.id);
            if (session != null) {
                return session.subscribeDiagnostic(presence.id);
            } else {
                return Observable.just("Invalid session.");
            }
        } else {
            return Observable.just("Presence not found.");
        }
    }

    /**
     * The id is a fixture (target) id, and the method returns true once a command is queued. A
     * missing presence gives false. A notFound presence gives false unless its manual-unlock
     * capability reports isDenied(), in which case it carries on. Without a session for the
     * fixture the result is false.
     */
    public boolean enqueueUserCommand(String id, String commandType) {
        Presence presence = presenceTargetMap.get(id);

        if (presence == null) {
            Timber.w("[(none) | (none)] Missing presence (%s)", id);
            return false;
        } else if (presence.notFound) {
            Timber.w("presence in notFound state id=%s", id);

            if (presence.getUnlockManualGrant() != null && presence.getUnlockManualGrant().getUnlockManualCapability() != null
                    && presence.getUnlockManualGrant().getUnlockManualCapability().isDenied()) {
                Timber.w("presence with denied grant id=%s", id);
            } else {
                return false;
            }
        }

        Session session = getFreshestSession(id);
        if (session != null) {
            Grant manualGrant = presence.getUnlockManualGrant();
            // "unlock" goes through the manual grant when the presence has one. Other command
            // types, or an "unlock" without a grant, use the named command from the presence's
            // commands list.
            if (manualGrant != null && commandType.equals("unlock")) {
                Capability capability = manualGrant.getUnlockManualCapability();
                // On the grant path the method returns true whatever enqueueGrantCapability
                // answers. The presence is re-registered only when the capability was actually
                // queued.
                if (session.enqueueGrantCapability(manualGrant, capability)) {
                    registerPresence(presence, session);
                }
            } else {
                Command command = presence.getCommand(commandType);

                if (command == null) {
                    Timber.w("[%s] Missing command %s (%s)", session.getName(), commandType, id);
                    return false;
                }

                // On the command path the result follows enqueueCommand, and the presence is
                // re-registered only when the command was queued.
                if (session.enqueueCommand(command)) {
                    registerPresence(presence, session);
                } else {
                    return false;
                }
            }
            return true; // Command enqueued
        } else {
            Timber.w("[(none) | %s] Missing session (%s)", presence.name(), id);
            return false;
        }
    }

    /**
     * Matches the last 12 characters of each presence id key. For example, the input
     * "AABBCCDDEEFF" matches a key ending in those twelve characters. Input of any other length
     * returns null. The first match in map order wins, and keys shorter than 12 characters make
     * substring throw.
     */
    public Presence findPresenceByPartialId(String id) {
        if (id != null && id.length() == 12) {
            for (Map.Entry<String, Presence> entry : presenceDeviceMap.entrySet()) {
                String key = entry.getKey();
                if (id.equals(key.substring(key.length() - 12))) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Resolves a presence, cache first. A cached presence that is not notFound is linked to the
     * session and returned when its tokens suffice. For DISCOVER this means the auto command is
     * absent or has a current token. For other reasons it means every requested command that
     * exists has a current token. Otherwise the presence is resolved on the server. On success the
     * old indexes and cache entry are replaced and the fresh presence is registered. 403 and 404
     * both fail with NotFound.
     */
    public synchronized void get(String presenceId, String targetId, Session session, PresenceRequest request, final ApiCallback<Presence> cb) {
        Presence presence = null;
        try {
            presence = presenceCache.get(presenceId);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        // A cached presence marked notFound counts as a miss and is resolved again.
        if (presence != null && !presence.notFound) {
            // The link to the session is made even when the tokens turn out insufficient and the
            // code falls through to the network.
            registerPresence(presence, session);
            // Check if we have all immediate tokens requested
            if (request.reason == PresenceRequest.Reason.DISCOVER) {
                Command command = presence.getAutoCommand();
                if (command == null || command.hasCurrentToken()) {
                    cb.onSuccess(presence);
                    return;
                }
            } else {
                // An empty command list skips this check entirely and always goes to the network.
                if (request.commands.size() > 0) {
                    boolean gotAllTokens = true;
                    for (String commandName : request.commands) {
                        Command command = presence.getCommand(commandName);
                        // A requested command that the presence does not have does not count as
                        // missing, so it cannot force a network call on its own.
                        if ((command != null) && !command.hasCurrentToken()) {
                            gotAllTokens = false;
                        }
                    }
                    if (gotAllTokens) {
                        cb.onSuccess(presence);
                        return;
                    }
                }
            }
        }

        // When offline the caller gets a ConnectException, even if a cached presence exists. The
        // cache check above only returns it when its tokens suffice.
        if (!NetworkUtil.isNetworkUp(cm)) {
            Throwable t = new ConnectException("Network not available");
            Timber.w("Failed: %s", t.getMessage());
            cb.onFailure(t);
            return;
        }

        // A keypair is generated only when no public key is stored, then the key is read back, so
        // the request always carries the device key.
        String publicKey = SharedPreferencesUtil.getPublicKey(context);
        if (TextUtils.isEmpty(publicKey)) {
            CryptoUtil.generateKeypair(context);
            publicKey = SharedPreferencesUtil.getPublicKey(context);
        }

        request.publicKey = publicKey;

        // legacyTokens is the inverse of RuntimeUtil.supportClientSideTokens().
        if (RuntimeUtil.supportClientSideTokens()) {
            request.legacyTokens = false;
        } else {
            request.legacyTokens = true;
        }

        // When ProxySDK.getApdm1() is true, a fixed literal is passed as the apdm1 argument of the
        // resolve call. Otherwise null is passed.
        String apdm1 = null;
        if (ProxySDK.getApdm1()) {
            apdm1 = "u-1f921";
        }

        // The start time is captured before the call so the round-trip time can be logged to
        // analytics on success.
        final long then = System.currentTimeMillis();
        api.resolvePresence(presenceId, apdm1, request).enqueue(new Callback<Presence>() {
            @Override
            public void onResponse(Call<Presence> call, Response<Presence> response) {
                if (response.isSuccessful()) {
                    long time = System.currentTimeMillis() - then;
                    analyticsUtil.logNetPresenceResolve(time);
                    Presence p = response.body();
                    Timber.i("[%s] Presence resolved in %d ms", p.name(), time);

                    // These checks only log. A presence with no unlock command or grant is still
                    // cached and returned.
                    if (p.commands != null) {
                        Timber.i("[%s] resolvePresence with commands: %d", p.name(), p.commands.size());
                        boolean hasCommand = false;
                        for (Command command : p.commands) {
                            if (command != null && command.isUnlock()) {
                                hasCommand = true;
                                break;
                            }
                        }
                        if (!hasCommand) {
                            Timber.e(new Exception(), "[%s] Presence resolved but doesn't have any unlock (auto or manual) commands!", p.name());
                        }
                    } else if (p.hasGrants()) {
                        Timber.i("[%s] resolvePresence with grants: %d", p.name(), p.grants.size());
                        boolean hasCommand = false;
                        for (Grant grant : p.grants) {
                            if (grant != null && grant.hasUnlockCapability()) {
                                hasCommand = true;
                                break;
                            }
                        }
                        if (!hasCommand) {
                            Timber.e(new Exception(), "[%s] Presence resolved but doesn't have any unlock (auto or manual) grants!", p.name());
                        }
                    } else {
                        Timber.e(new Exception(), "[%s] Presence resolved but doesn't have any commands!", p.name());
                    }

                    if (p.target != null && p.target.cardId != null) {
                        ProxySDK.getComponent().proxyEventUtil().onCardUpdate(p.target.cardId);
                    }
                    // Drops the fixture indexes for the response's target id and the cache entry
                    // of the requested id before registerPresence stores the fresh presence under
                    // its own id with refreshedAt set.
                    clearPresenceCache(presenceId, p.target.id);
                    p.refreshedAt = System.currentTimeMillis();
                    registerPresence(p, session);
                    cb.onSuccess(p);
                } else if (response.code() == 403 || response.code() == 404) {
                    cb.onFailure(new NotFound());
                } else {
                    // For other statuses the parsed server error becomes the message. If parsing
                    // throws, the message is just the code, for example "Status 500".
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        cb.onFailure(new Throwable(error.toString()));
                    } catch (Exception e) {
                        Timber.e(new Exception(e));
                        String msg = String.format(Locale.US, "Status %d", response.code());
                        cb.onFailure(new Throwable(msg));
                    }
                }
            }

            @Override
            public void onFailure(Call<Presence> call, Throwable t) {
                Timber.w("Failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        });
    }

    /**
     * Chooses a token to sign the challenge, in the three steps described below, and returns the
     * signature, or null when there is no address or no usable token. A chosen token is remembered
     * on the presence. When a session exists at the address, the request is kept as chapRequest,
     * the presence is re-registered, and the session is told about a CHALLENGE change, which comes
     * back into update through the observer link.
     */
    public byte[] getChallengeResponse(BaseChapMessage baseChapMessage, String address, String presenceId) {
        CommandToken commandToken = null;
        if (address == null) {
            Timber.i("[(none) | (none)] Missing address (%s), not signing", baseChapMessage.getDeviceId());
            return null;
        }
        Presence presence = getImmediate(presenceId);
        String presenceName = getPresenceName(presenceId);

        // First option: use the current unlock-auto token from the last successful call
        if (presence != null && presence.lastSuccessfulAutoCommand != null) {
            if (presence.lastSuccessfulAutoCommand.isExpired()) {
                Timber.i("[%s | %s] Last successful auto command found in cache is expired (%s), not signing challenge with it",
                        address, presenceName, presence.lastSuccessfulAutoCommand.toString());
            } else {
                Timber.i("[%s | %s] Signing challenge with last successful auto command: %s", address,
                        presenceName, presence.lastSuccessfulAutoCommand.toString());
                commandToken = presence.lastSuccessfulAutoCommand;
            }
        } else {
            Timber.i("[%s | %s] No presence or last successful auto command in cache for %s, not signing challenge",
                    address, presenceName, baseChapMessage.getDeviceId());
        }
        // Second option: the current token of the auto command
        if (commandToken == null) {
            // Asked only when the last successful token is missing or expired.
            // getCurrentAutoUnlockCommand reads the cached presence again and takes the auto
            // command's current token.
            commandToken = getCurrentAutoUnlockCommand(presenceId);
            if (commandToken != null) {
                Timber.i("[%s | %s] Signing challenge with current token: %s", address, presenceName, commandToken.toString());
            }
        }
        // Third option: If none of the above is available, we use the result's token (unlock-auto)
        if (commandToken == null && presence != null && presence.autoResult != null) {
            Timber.i("[%s | %s] Presence has result", address, presenceName);
            // A pending auto result is used only if it is not expiring. A result that is already
            // finished is never used to sign.
            if (presence.autoResult.isPending() && !presence.autoResult.isExpiring()) {
                Timber.i("[%s | %s] Presence has pending unlock-auto command not expiring, signing challenge with it: %s",
                        address, presenceName, presence.autoResult.getToken().toString());
                commandToken = presence.autoResult.getToken();
            }
        }
        // If we had a command to sign with, keep it in the cache for later usage
        if (commandToken != null && presence != null) {
            presence.lastChallengeAutoCommand = commandToken;
            Session session = getSession(address);
            if (session != null) {
                // The cast assumes the message is a ChapRequest. Any other BaseChapMessage subtype
                // throws ClassCastException here.
                presence.chapRequest = (ChapRequest) baseChapMessage;
                registerPresence(presence, session);
                session.notify(EnumSet.of(Session.ObservableChange.CHALLENGE));
            }
        }
        // Attempt to sign the challenge with the chosen command, if possible
        return commandToken != null ? commandToken.sign(baseChapMessage.getChallengeData()) : null;
    }

    /**
     * Collections.min under FreshnessComparator picks the freshest session. Returns null when the
     * fixture has no group or an empty one.
     */
    public Session getFreshestSession(String fixtureId) {
        Set<Session> sessions = presenceSessionMap.get(fixtureId);
        return sessions != null && !sessions.isEmpty() ? Collections.min(sessions, new Session.FreshnessComparator()) : null;
    }

    /**
     * Scans every fixture group for sessions whose presenceId equals the argument. A session
     * listed in two groups is counted twice, which does not change the minimum. session.presenceId
     * must be non-null because equals is called on it.
     */
    public Session getFreshestSessionByPresenceId(String presenceId) {
        List<Session> fixtureSessions = new ArrayList<>();
        for (Set<Session> sessions : presenceSessionMap.values()) {
            for (Session session : sessions) {
                if (session.presenceId.equals(presenceId)) {
                    fixtureSessions.add(session);
                }
            }
        }
        return !fixtureSessions.isEmpty() ? Collections.min(fixtureSessions, new Session.FreshnessComparator()) : null;
    }

    /**
     * Reads presenceCache only, with no network call. A cache exception is logged and treated as a
     * miss, so callers see null.
     */
    public Presence getImmediate(String presenceId) {
        Presence presence = null;
        try {
            presence = presenceCache.get(presenceId);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        return presence;
    }

    /**
     * Uses the same "self" key that updateSelf writes.
     */
    public Presence getImmediateSelf() {
        Presence presence = null;
        try {
            presence = presenceCache.get("self");
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        return presence;
    }

    /**
     * Returns an empty string when no self presence is cached.
     */
    public String getImmediateSelfInfo() {
        Presence presence = getImmediateSelf();
        if (presence != null) {
            StringBuilder sb = new StringBuilder(String.format(Locale.US, "Self-presence: roamingId=%s, expiresAt=%s", presence.id, presence.expiresAt));
            return sb.toString();
        }
        return "";
    }

    public String getPresenceInfo(String presenceId) {
        return getPresenceInfo(getImmediate(presenceId));
    }

    /**
     * Falls back to "(none)", the same placeholder the log prefixes use elsewhere.
     */
    public String getPresenceName(String presenceId) {
        String name = "(none)";
        final Presence presence = getImmediate(presenceId);
        if (presence != null) {
            name = presence.name();
        }
        return name;
    }

    /**
     * Serves the self presence from the cache when possible. A cached presence that has not
     * expired is returned as is. If it has expired, the first non-expired entry in next is
     * promoted: its id and expiresAt are copied onto the cached object, it is removed from next
     * and saved through updateSelf. Otherwise an expired presence is re-requested when online and
     * returned as is when offline. With no cached presence, offline calls fail with a null
     * throwable.
     */
    public synchronized void getSelf(final ApiCallback<Presence> cb) {
        final Presence presence = getImmediateSelf();
        boolean isNetworkUp = NetworkUtil.isNetworkUp(cm);

        if (presence != null) {
            Timber.d("Existing self presence currently in cache: %s", presence);
            if (presence.isExpired()) {
                Timber.d("Existing self presence currently in cache is expired");
                // An expired self presence may still carry a valid next presence
                if (presence.next != null) {
                    Timber.d("Existing self presence currently in cache contains next field");
                    for (Presence p : presence.next) {
                        Timber.d("Next self presence available: %s", p);
                        if (!p.isExpired()) {
                            Timber.d("Next self presence available is not expired, removing from next and replacing as current presence");
                            // Removing from next during the for-each is safe only because the
                            // method returns right after. A further iteration would hit the list's
                            // modification check.
                            presence.next.remove(p);
                            presence.id = p.id;
                            presence.expiresAt = p.expiresAt;
                            updateSelf(presence);
                            cb.onSuccess(presence);
                            return;
                        }
                    }
                }
            }

            // When offline, an expired self presence is still handed to the caller rather than
            // failing.
            if (!presence.isExpired() || !isNetworkUp) {
                cb.onSuccess(presence);
            } else {
                if (isNetworkUp) {
                    requestSelf(cb);
                } else {
                    cb.onFailure(null);
                }
            }
        } else {
            if (isNetworkUp) {
                requestSelf(cb);
            } else {
                cb.onFailure(null);
            }
        }
    }

    /**
     * Returns null for an address that never registered or was removed.
     */
    public Session getSession(String address) {
        return sessionStore.get(address);
    }

    /**
     * Sends one asynchronous token request per unlock command that has a tokenCursor. Each
     * response calls cb on its own, so cb can run several times, once per command, or not at all
     * when no command qualifies.
     */
    public synchronized void getTokens(final Presence presence, final ApiCallback<TokensResponse> cb) {
        if (presence.commands != null) {
            for (final Command command : presence.commands) {
                if (command.isUnlock()) {
                    if (command.tokenCursor != null) {
                        final String id = command.id;
                        TokensRequest tokensRequest = new TokensRequest(command.tokenCursor);
                        Timber.i("[%s] Requesting '%s' tokens", presence.name(), id);
                        api.getTokens(presence.id, tokensRequest).enqueue(new Callback<TokensResponse>() {
                            @Override
                            public void onResponse(Call<TokensResponse> call, Response<TokensResponse> response) {
                                if (response.isSuccessful()) {
                                    // getTokensSuccess merges the tokens into the cached presence
                                    // before cb sees them.
                                    getTokensSuccess(response, presence, id, cb);
                                } else {
                                    int code = response.code();
                                    try {
                                        Error error = apiErrorConverter.convert(response.errorBody());
                                        Timber.w("Failed: %s, status=%d", error, code);
                                        cb.onFailure(new Exception(error.toString()));
                                    } catch (Exception e) {
                                        Timber.e(new Exception(e));
                                        String msg = String.format(Locale.US, "Status %d", code);
                                        cb.onFailure(new Throwable(msg));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TokensResponse> call, Throwable t) {
                                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                                cb.onFailure(t);
                            }
                        });
                    } else {
                        Timber.w("[%s] tokenCursor null, not requesting tokens", presence.name());
                    }
                }
            }
        }
    }

    /**
     * Blocking variant. execute() runs the request on the calling thread, so it must not be called
     * on the Android main thread. Non-2xx responses are ignored and IO failures are only logged.
     */
    public synchronized void getTokens(final Presence presence) {
        if (presence.commands != null) {
            for (final Command command : presence.commands) {
                if (command.isUnlock() && command.tokenCursor != null) {
                    final String id = command.id;
                    TokensRequest tokensRequest = new TokensRequest(command.tokenCursor);
                    Timber.i("[%s] Requesting '%s' tokens", presence.name(), id);
                    try {
                        Response<TokensResponse> response = api.getTokens(presence.id, tokensRequest).execute();
                        if (response.isSuccessful()) {
                            getTokensSuccess(response, presence, id, null);
                        }
                    } catch (IOException e) {
                        Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Without grants, the answer is whether the named command has a current token. With grants,
     * only "unlock-auto" and "unlock" map to a grant, which must exist and not be expired. Any
     * other name returns false, as does a null name or a presence missing from the cache.
     */
    public boolean hasCurrentPresenceCache(String id, String commandName) {
        Presence presence = getImmediate(id);
        if (presence != null && commandName != null) {
            if (!presence.hasGrants()) {
                Command command = presence.getCommand(commandName);
                return command != null && command.hasCurrentToken();
            } else {
                Grant grant = null;
                if (commandName.equals("unlock-auto"))
                    grant = presence.getUnlockAutoGrant();
                else if (commandName.equals("unlock"))
                    grant = presence.getUnlockManualGrant();

                return grant != null && !grant.isExpired();
            }
        }
        return false;
    }

    public void logAllPresenceSession() {
        logPresenceMap();
        logPresenceSessionMap();
    }

    /**
     * Long.MAX_VALUE is the "never" marker for each elapsed time. Other values are truncated to
     * whole units: 95,400 ms since the last advertisement prints "95 s ago", and 150,000 ms since
     * the last connection prints "2 min ago".
     */
    public void logSessionStore() {
        if (sessionStore != null) {
            Timber.i("******************** Session Store (size=%d): ********************", sessionStore.size());
            for (Map.Entry<String, Session> entry : sessionStore.entrySet()) {
                if (entry != null) {
                    try {
                        Session session = entry.getValue();
                        if (session != null) {
                            Presence presence = getImmediate(session.presenceId);
                            String lstatus = "Zero", refstatus = "Never", wstatus = "Never", expstatus = "Never", pfRefStatus = "Never";
                            String lastSeen = session.timeSinceLastAdvertisement() != Long.MAX_VALUE ? String.format(Locale.US, "%d s ago",
                                    TimeUnit.MILLISECONDS.toSeconds(session.timeSinceLastAdvertisement())) : "Never";
                            String lastConnected = session.timeSinceLastConnection() != Long.MAX_VALUE ? String.format(Locale.US, "%d min ago",
                                    TimeUnit.MILLISECONDS.toMinutes(session.timeSinceLastConnection())) : "Never";
                            String targetId = "null";
                            String card = "null";
                            String org = "null";

                            if (presence != null) {
                                lstatus = presence.expiresInBreakdown();
                                refstatus = presence.timeSinceLastRefreshed() != Long.MAX_VALUE ? String.format(Locale.US, "%d min ago",
                                        TimeUnit.MILLISECONDS.toMinutes(presence.timeSinceLastRefreshed())) : "Never";
                                pfRefStatus = presence.timeSinceLastPrefetched() != Long.MAX_VALUE ? String.format(Locale.US, "%d min ago",
                                        TimeUnit.MILLISECONDS.toMinutes(presence.timeSinceLastPrefetched())) : "Never";
                                if (presence.lastSuccessfulAutoCommand != null) {
                                    wstatus = presence.lastSuccessfulAutoCommand.timeSinceWritten() != Long.MAX_VALUE ? String.format(Locale.US, "%d min ago",
                                            TimeUnit.MILLISECONDS.toMinutes(presence.lastSuccessfulAutoCommand.timeSinceWritten())) : "Never";
                                    long expIn = presence.lastSuccessfulAutoCommand.expiresIn();
                                    if (expIn != Long.MAX_VALUE) {
                                        expstatus = String.format(Locale.US, "in %d s", TimeUnit.MILLISECONDS.toSeconds(expIn));
                                    }
                                }
                                if (presence.target != null) {
                                    card = presence.target.cardId;
                                    org = presence.target.orgId;
                                    targetId = presence.target.id;
                                }
                            }
                            Timber.i(" - %s: [%s ddBm] [%s], connect: [%d/%d] [%s], seen: [%s]",
                                    session.getName(), session.getRssi(),
                                    session.getState(), session.getSuccessfulConnectionAttempts(),
                                    session.getTotalConnectionAttempts(),
                                    lastConnected, lastSeen);
                            Timber.i(" -- life: [%s], refreshed: [%s], written: [%s], exp: [%s], preFetched: [%s]", lstatus, refstatus, wstatus, expstatus, pfRefStatus);
                            Timber.i(" -- target: [%s], card: [%s], org: [%s]", targetId, card, org);
                        } else {
                            Timber.i(" - session null");
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Timber.e(new Exception(e));
                    }
                }
            }
            Timber.i("********************** End of Session Store **********************");
        }
    }

    /**
     * Example: with the default threshold, a presence with expiresIn of 7,199,999 ms needs tokens,
     * and one with exactly 7,200,000 ms does not.
     */
    public boolean needTokens(Presence presence) {
        return presence.expiresIn() < MIN_TOKEN_THRESHOLD;
    }

    public void notifyClearCacheStatus(String fixtureId, int status, int code) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onFixtureClearCacheStatus(fixtureId, status, code);
        }
    }

    public void notifyCommandUpdate(String presenceId, String commandId, int status, int code) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onCommandUpdate(presenceId, commandId, status, code);
        }
    }

    /**
     * Overload that sends a null message, used for status codes that carry no server text.
     */
    public void notifyConfigureNetworkStatus(String fixtureId, int status, int code) {
        notifyConfigureNetworkStatus(fixtureId, status, code, null);
    }

    public void notifyConfigureNetworkStatus(String fixtureId, int status, int code, String message) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onConfigureNetworkStatus(fixtureId, status, code, message);
        }
    }

    public void notifyConfigureStatus(int status, int code) {
        notifyConfigureStatus(status, code, null);
    }

    public void notifyConfigureStatus(int status, int code, String message) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onConfigureStatus(status, code, message);
        }
    }

    public void notifyDeleteFixtureStatus(String fixtureId, int status, int code) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onFixtureDeleteStatus(fixtureId, status, code);
        }
    }

    /**
     * The health manager is rescheduled before listeners hear about the reading.
     */
    public void notifyHealthRead(String fixtureId, HealthStatus healthResult) {
        healthManager.schedule(false);
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onHealthRead(fixtureId, healthResult);
        }
    }

    public void notifyNameUpdateStatus(String fixtureId, int status, int code) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onNameUpdateStatus(fixtureId, status, code);
        }
    }

    public void notifySoftwareUpdate(int status, int code) {
        notifySoftwareUpdate(status, code, null);
    }

    public void notifySoftwareUpdate(int status, int code, String message) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onPresenceSoftwareUpdate(status, code, message);
        }
    }

    /**
     * Passes through to ReceiptPoster, which decides between posting now and queueing, using this
     * manager's context.
     */
    public void postReceiptImmediateOrEnqueue(String id, String message) {
        ReceiptPoster.postImmediateOrEnqueue(context, id, message);
    }

    // Pre-fetches presences for all cards of the given orgs from the server
    public void preFetchCardsFromOrgIds(Context context, List<String> orgIds) {
        if (orgIds != null && orgIds.size() > 0) {
            // Each org is fetched independently, page by page. For each fetched presence, the time
            // is stamped, the data is merged into the cached presence if there is one, and the
            // result is registered with its freshest session or, without a session, only put in
            // the cache. Fetch failures are ignored without any callback. The context parameter
            // hides the field of the same name.
            final PresenceManager presenceManager = this;
            Timber.i("Start preFetch for %d orgs", orgIds.size());
            for (final String orgId : orgIds) {
                // A new accumulator list per org collects every page before onSuccess runs.
                preFetchCard(orgId, null, new ArrayList<>(), context, new ApiCallback<List<PreFetchResponse>>() {
                    @Override
                    public void onSuccess(List<PreFetchResponse> preFetchResponses) {
                        boolean shouldForceCloseSessions = false;

                        for (PreFetchResponse preFetchResponse : preFetchResponses) {
                            if (preFetchResponse != null && preFetchResponse.items != null && preFetchResponse.items.size() > 0) {
                                // go through response and see if any presences exist already
                                for (Presence fetchedPresence : preFetchResponse.items) {
                                    // set date for last prefetched presence update
                                    fetchedPresence.lastPrefetchedAt = System.currentTimeMillis();
                                    // get local presence from cache to compare
                                    Presence localPresence = null;
                                    try {
                                        localPresence = presenceCache.get(fetchedPresence.id);
                                    } catch (Exception e) {
                                        Timber.e(new Exception(e));
                                    }
                                    Presence currentPresence = fetchedPresence;

                                    // presence already cached: merge the fetched data into it
                                    if (localPresence != null) {
                                        Timber.i("preFetch existing presence, replacing");
                                        // update the presence with the most recent data
                                        Presence replacedPresence = replaceCurrentPrefetchPresenceFromApi(localPresence, fetchedPresence);
                                        replacedPresence.lastPrefetchedAt = fetchedPresence.lastPrefetchedAt;
                                        replacedPresence.notFound = false;

                                        currentPresence = replacedPresence;
                                    }

                                    // The presence is looked up by its id across all fixture
                                    // groups.
                                    Session session = presenceManager.getFreshestSessionByPresenceId(currentPresence.id);
                                    if (session != null) {
                                        Timber.i("preFetch existing session, registering presence " + currentPresence.id + " with its session");
                                        presenceManager.registerPresence(currentPresence, session);
                                    } else {
                                        // no current session, insert into cache
                                        Timber.i("preFetch no current session, inserting " + currentPresence.id + " into presenceCache");
                                        // Without a session, only the cache is written, under the
                                        // presence id. No index is updated.
                                        presenceCache.put(currentPresence.id, currentPresence);
                                    }
                                }
                                // Set for any page that returned items.
                                shouldForceCloseSessions = true;
                            }
                        }

                        if (shouldForceCloseSessions) {
                            // Runs once per org, after all of its pages, and closes sessions
                            // through ProxySDK rather than this instance.
                            ProxySDK.closeAllSessions();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
            }
        }
    }

    /**
     * Checks run in order: name, org, presence id, session, presence, health model, nonce, nonce
     * time. Each failure sends its own code before any request. On HTTP success the returned
     * configure-id command is added to the presence and queued.
     */
    public synchronized void provisionFixture(String name, String orgId, String presenceId) {
        if (name == null) {
            Timber.e(new Exception(), "provisionFixture name is null");
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_NAME);
            return;
        }
        if (orgId == null) {
            Timber.e(new Exception(), "provisionFixture orgId is null");
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_ORG_ID);
            return;
        }
        if (presenceId == null) {
            Timber.e(new Exception(), "provisionFixture presenceId is null");
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_PRESENCE_ID);
            return;
        }
        Timber.i("provisionFixture with name=%s for orgId=%s and presenceId=%s", name, orgId, presenceId);
        // The session is found by presence id across all fixture groups rather than by fixture id.
        final Session session = getFreshestSessionByPresenceId(presenceId);
        if (session == null) {
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_SESSION);
            Timber.e(new Exception(), "provisionFixture session is null");
            return;
        }
        final Presence presence = getImmediate(presenceId);
        if (presence == null) {
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_PRESENCE);
            Timber.e(new Exception(), "provisionFixture presence is null");
            return;
        }
        if (presence.health == null || presence.health.model == null) {
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_MODEL);
            Timber.e(new Exception(), "provisionFixture model is null");
            return;
        }
        if (session.getNonce() == null) {
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_NONCE);
            Timber.e(new Exception(), "provisionFixture nonce is null");
            return;
        }
        if (session.getNonceCreatedAt() == null) {
            notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_MISSING_NONCE_TIMESTAMP);
            Timber.e(new Exception(), "provisionFixture nonce timestamp is null");
            return;
        }
        FixtureRequest fixtureRequest = new FixtureRequest(new Name(name), orgId, presence.id,
                presence.health.model, session.getNonce(), session.getNonceCreatedAt());
        ApiCallback<Fixture> cb = new ApiCallback<Fixture>() {
            @Override
            public void onSuccess(Fixture fixture) {
                Timber.i("Successfully created new fixture: %s", fixture);
                notifyConfigureStatus(BaseService.FIXTURE_PROVISION_SUCCESS, BaseService.FIXTURE_PROVISION_SUCCESS_HTTP);
                if (fixture != null) {
                    Command command = fixture.getConfigureIdCommand();
                    if (command != null) {
                        Timber.i("Command '%s' available, saving to presence cache", "configure-id");
                        // With a null commands list the configure-id command is dropped and no
                        // status beyond the earlier success is sent.
                        if (presence.commands != null) {
                            presence.commands.add(command);
                            registerPresence(presence, session);
                            // enqueueUserCommand looks up presenceTargetMap by target id, which
                            // registerPresence has just set for this presence.
                            boolean enqueued = enqueueUserCommand(presence.target.id, "configure-id");
                            Timber.i("Enqueue command result: %s", enqueued);
                            if (!enqueued) {
                                notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_COMMAND_NOT_ENQUEUED);
                                Timber.e(new Exception(), "Command '%s' could not be enqueued", "configure-id");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_HTTP, throwable.getMessage());
            }
        };
        api.postFixture(orgId, fixtureRequest).enqueue(new Callback<Fixture>() {
            @Override
            public void onResponse(Call<Fixture> call, Response<Fixture> response) {
                if (!response.isSuccessful()) {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        cb.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        cb.onFailure(e);
                    }
                } else {
                    Fixture fixture = response.body();
                    cb.onSuccess(fixture);
                }
            }

            @Override
            public void onFailure(Call<Fixture> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        });
    }

    /**
     * Starts one asynchronous grant refresh per indexed presence that has an id, and returns
     * before any of them finishes.
     */
    public synchronized void refreshAllReadersInCache() {
        for (Map.Entry<String, Presence> entry : presenceTargetMap.entrySet()) {
            Presence presence = entry.getValue();
            if (presence != null && presence.id != null) {
                refreshGrants(presence);
            }
        }
    }

    public synchronized void refreshCardPresencesCache(String cardId) {
        // A copy, because refreshPresenceCache removes the entry from presenceTargetMap.
        for (Presence presence : new ArrayList<>(presenceTargetMap.values())) {
            // presence.target is dereferenced without a null check here.
            if (presence != null && presence.target.cardId != null && presence.target.cardId.equals(cardId)) {
                refreshPresenceCache(presence.target.id);
            }
        }
    }

    /**
     * Re-resolves a presence using the nonce saved by registerPresence. A response with grants
     * copies grants, target, refreshedAt and a cleared notFound flag onto the previous presence
     * object. If the session at its last known address is still in the store, the presence is
     * re-registered, ignored sessions are closed and auto-unlock is forced. Otherwise the presence
     * is only cached. A response without grants, any error status and any failure are only logged.
     */
    public synchronized void refreshGrants(Presence previousPresence) {
        PresenceRequest request = new PresenceRequest(previousPresence.lastNonceRead, previousPresence.lastNonceCreatedAt);
        // Unlike get, no keypair is generated here, so the stored key, possibly empty, is sent as
        // is.
        request.publicKey = SharedPreferencesUtil.getPublicKey(context);

        String apdm1 = null;
        if (ProxySDK.getApdm1()) {
            apdm1 = "u-1f921";
        }

        final long then = System.currentTimeMillis();
        api.resolvePresence(previousPresence.id, apdm1, request).enqueue(new Callback<Presence>() {
            @Override
            public void onResponse(Call<Presence> call, Response<Presence> response) {
                if (response.isSuccessful()) {
                    long time = System.currentTimeMillis() - then;
                    analyticsUtil.logNetPresenceResolve(time);
                    Presence p = response.body();
                    Timber.i("[%s] Presence resolved in %d ms", p.name(), time);

                    if (p.hasGrants()) {
                        Timber.i("[%s] resolvePresence with grants: %d", p.name(), p.grants.size());
                        previousPresence.refreshedAt = System.currentTimeMillis();
                        previousPresence.grants = p.grants;
                        previousPresence.notFound = false;
                        previousPresence.target = p.target;

                        try {
                            // reuse the session last seen for this presence, if it is still known
                            Session session = sessionStore.get(previousPresence.lastKnownMacAddress);

                            if (session != null) {
                                registerPresence(previousPresence, session);
                                closeAllIgnoredSessions();
                                // Passing true resets the last auto command, so the auto grant or
                                // command is queued again even if the previous one is still valid.
                                enqueueAutoCommand(true, previousPresence, session);
                            } else {
                                presenceCache.put(previousPresence.cacheKey, previousPresence);
                            }
                        } catch (Exception e) {
                            Timber.e(new Exception(e));
                        }
                    }
                } else {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                    } catch (Exception e) {
                        Timber.e(new Exception(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<Presence> call, Throwable t) {
                Timber.w("Failed: %s", t.getMessage());
            }
        });
    }

    // this pulls the latest 'previous' presence from the cache and refreshes its grants on the server
    public void refreshGrantsByPresenceId(String presenceId) {
        // Unlike getImmediate, a cache exception here is not caught and reaches the caller.
        Presence presence = presenceCache.get(presenceId);
        if (presence != null) {
            refreshGrants(presence);
        }
    }

    /**
     * The id is a fixture target id. The session group is read before clearPresenceCache removes
     * it from presenceSessionMap. Read afterwards, it would be gone, and the fixture's sessions
     * would stay open.
     */
    private void refreshPresenceCache(String presenceId) {
        Timber.d("Refreshing presence presenceId=%s", presenceId);

        Set<Session> sessionSet = presenceSessionMap.get(presenceId);
        Presence presence = presenceTargetMap.get(presenceId);
        if (presence != null) {
            clearPresenceCache(presence.id, presence.target.id);
        }

        // Clear out the sessions of this presence
        if (sessionSet != null) {
            // clearSession changes sessionStore, not this set, so iterating it while sessions are
            // cleared is fine.
            for (Session session : sessionSet) {
                if (session != null) {
                    clearSession(session);
                }
            }
        } else {
            Timber.w("Presence presenceId=%s doesn't have any active session", presenceId);
        }
    }

    /**
     * Each id is a fixture target id. A null or empty list only logs a warning.
     */
    public synchronized void refreshPresenceListCache(List<String> presenceIds) {
        if (presenceIds != null && presenceIds.size() > 0) {
            for (String id : presenceIds) {
                refreshPresenceCache(id);
            }
        } else {
            Timber.w("Presence list empty while trying to refresh");
        }
    }

    /**
     * Merges a health response into the cached presence, or into freshPresence when none is
     * cached, and writes it back under freshPresence.cacheKey. The health is marked posted. Plain
     * and update commands are merged through registerCommands. updateAvailable is set when the
     * update type is not NONE and cleared otherwise. The indexes are not touched.
     */
    public synchronized void registerHealthResponse(Presence freshPresence, HealthResponse healthResponse) {
        Presence cachedPresence = null;
        try {
            cachedPresence = presenceCache.get(freshPresence.cacheKey);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        if (cachedPresence == null) {
            cachedPresence = freshPresence;
        }

        if (cachedPresence.health != null) {
            cachedPresence.health.posted = true;
        }

        // With a null response only the posted flag changes, and any earlier updateAvailable is
        // kept.
        if (healthResponse != null) {
            if (healthResponse.commands != null && healthResponse.commands.size() > 0) {
                registerCommands(cachedPresence, healthResponse.commands);
            }

            if (healthResponse.updateAvailable != null && healthResponse.updateAvailable.commands != null && healthResponse.updateAvailable.commands.size() > 0) {
                registerCommands(cachedPresence, healthResponse.updateAvailable.commands);
            }

            if (cachedPresence.health != null) {
                if (healthResponse.updateAvailable != null && healthResponse.updateAvailable.getUpdateType() != UpdateAvailable.UpdateType.NONE) {
                    String updateType = healthResponse.updateAvailable.getUpdateType().name();
                    Timber.i("[%s] [%s] registerHealthResponse updateAvailable: %s -> %s", freshPresence.id, freshPresence.target.name, updateType, healthResponse.updateAvailable.url);
                    cachedPresence.health.updateAvailable = healthResponse.updateAvailable;
                } else {
                    cachedPresence.health.updateAvailable = null;
                }
            }
        }

        try {
            presenceCache.put(freshPresence.cacheKey, cachedPresence);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
    }

    /**
     * Links a presence to a session and makes it the indexed presence for its fixture and id. If
     * an older presence was registered for the same target, its runtime state (entry state, range,
     * RSSI, result, session info, CHAP data, nonce) is copied onto the new object. The session's
     * nonce and address then override the carried nonce. The presence is cached under its id, and
     * health and receipt commands are added last.
     */
    public synchronized void registerPresence(Presence presence, Session session) {
        // Sessions are grouped by the presence target id
        Set<Session> sessions = presenceSessionMap.get(presence.target.id);
        if (sessions != null) {
            // ArraySet ignores a session that is already in the group, so registering the same
            // pair repeatedly keeps one entry.
            sessions.add(session);
        } else {
            sessions = new ArraySet<>();
            sessions.add(session);
            presenceSessionMap.put(presence.target.id, sessions);
        }

        // put returns the presence it replaced, and that presence is the source of the state
        // carried over below.
        Presence oldPresence = presenceTargetMap.put(presence.target.id, presence);
        presenceDeviceMap.put(presence.id, presence);

        // Carry over the state of the previously registered presence
        if (oldPresence != null) {
            presence.createdAt = oldPresence.createdAt;
            presence.state = oldPresence.state;
            presence.range = oldPresence.range;
            presence.rssi = oldPresence.rssi;
            presence.result = oldPresence.result;
            presence.sessionAddresses = oldPresence.sessionAddresses;
            presence.sessionInfo = oldPresence.sessionInfo;
            presence.sessionState = oldPresence.sessionState;
            presence.chapRequest = oldPresence.chapRequest;
            presence.chapResponseFeedback = oldPresence.chapResponseFeedback;
            presence.chapIntentFeedback = oldPresence.chapIntentFeedback;
            // Recomputed after the three CHAP fields above are copied, so the debug text reflects
            // the carried-over CHAP state.
            presence.chapDebugInfo = getChapDebugInfo(presence);
            presence.lastNonceCreatedAt = oldPresence.lastNonceCreatedAt;
            presence.lastNonceRead = oldPresence.lastNonceRead;
        }

        presence.cacheKey = presence.id;

        // With a null session, the nonce carried over from the old presence is kept.
        if (session != null) {
            presence.lastNonceRead = session.getNonce();
            presence.lastNonceCreatedAt = session.getNonceCreatedAt();
            presence.lastKnownMacAddress = session.getAddress();
        }

        // A failed cache write is only logged, and the in-memory indexes still hold the presence.
        try {
            presenceCache.put(presence.cacheKey, presence);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }

        // Add health commands automatically
        presence.addCommand(Command.getHealthCommand());
        // Add receipt commands automatically
        presence.addCommand(Command.getReceiptCommand());
    }

    /**
     * The observer is attached before the store insert. A session already stored at the same
     * address is replaced in the store but stays attached as observer.
     */
    public void registerSession(Session session) {
        session.addObserver(this);
        sessionStore.put(session.getAddress(), session);
    }

    /**
     * Asynchronous. On success requestSelfSuccess saves the presence through updateSelf and then
     * calls cb. An error body that cannot be parsed reports "Status <code>".
     */
    public void requestSelf(final ApiCallback<Presence> cb) {
        final long then = System.currentTimeMillis();
        Callback<Presence> responseCallback = new Callback<Presence>() {
            @Override
            public void onResponse(Call<Presence> call, Response<Presence> response) {
                if (response.isSuccessful()) {
                    requestSelfSuccess(response.body(), then, cb);
                } else {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        cb.onFailure(new Throwable(error.toString()));
                    } catch (Exception e) {
                        Timber.e(new Exception(e));
                        String msg = String.format(Locale.US, "Status %d", response.code());
                        cb.onFailure(new Throwable(msg));
                    }
                }
            }

            @Override
            public void onFailure(Call<Presence> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        };
        api.refreshSelfPresence().enqueue(responseCallback);
    }

    /**
     * Blocking variant, meant for a background thread. Unsuccessful responses are ignored and IO
     * failures only logged.
     */
    public void requestSelf() {
        final long then = System.currentTimeMillis();
        try {
            Response<Presence> response = api.refreshSelfPresence().execute();
            if (response != null && response.isSuccessful()) {
                requestSelfSuccess(response.body(), then, null);
            }
        } catch (IOException e) {
            Timber.e(new Exception(e), "Failed: %s", e.getMessage());
        }
    }

    /**
     * Closes every session, empties the target and device indexes and invalidates the whole cache,
     * including "self". presenceSessionMap and the listeners are kept.
     */
    public synchronized void reset() {
        Timber.i("presenceManager reset");
        closeAllSessions();
        presenceTargetMap.clear();
        presenceDeviceMap.clear();
        presenceCache.invalidate();
    }

    /**
     * The notification is shown before listeners are told, and the method always returns true.
     */
    public boolean sendOperationError(String fixtureId,
            String message,
            ProxyOperation.OperationErrorType errorType,
            ProxyOperation.OperationErrorCode errorCode,
            int httpCode) {
        Timber.d("[%s] sendOperationError for %s - type:%s  errorCode:%s code:%d", fixtureId, message, errorType.toString(), errorCode.toString(), httpCode);
        NotificationUtil.showExperienceNotification(message, errorType, errorCode, httpCode);

        for (PresenceListener presenceListener : listeners) {
            presenceListener.onOperationError(fixtureId, message, errorType, errorCode, httpCode);
        }
        return true;
    }

    /**
     * Safe with a null presence or target: the log fields are then null, and listeners still
     * receive the event with the null presence.
     */
    public boolean sendOperationEventType(Presence presence, ProxyOperation.OperationEvent eventType, String message) {
            String presenceName = null;
            String fixtureId = null;
            if (presence != null) {
                presenceName = presence.name();
                if (presence.target != null) {
                    fixtureId = presence.target.id;
                }
            }

            Timber.d("[%s] sendOperationEventType for %s - eventType:%s data:%s", fixtureId, presenceName, eventType.toString(), message);

            for (PresenceListener presenceListener : listeners) {
                presenceListener.onProxyEvent(presence, eventType, message);
            }
            return true;
    }

    /**
     * Counts indexed fixtures, that is, entries in presenceTargetMap.
     */
    public int size() {
        return presenceTargetMap.size();
    }

    /**
     * After checking ids, session, presence, health and nonce, health is posted with the session's
     * nonce. The returned commands and any update software or firmware commands are merged into
     * the presence, which is re-registered, and updateTypeId is queued for the fixture. Success is
     * announced as soon as the post succeeds, so a failure code can follow when no command comes
     * back or the command cannot be queued.
     */
    public synchronized void triggerSoftwareUpdate(String presenceId, final String fixtureId, final String updateTypeId) {
        if (presenceId == null) {
            Timber.e(new Exception(), "triggerSoftwareUpdate presenceId is null");
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_PRESENCE_ID);
            return;
        }
        if (fixtureId == null) {
            Timber.e(new Exception(), "triggerSoftwareUpdate fixtureId is null");
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_FIXTURE_ID);
            return;
        }
        if (updateTypeId == null) {
            Timber.e(new Exception(), "triggerSoftwareUpdate updateTypeId is null");
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_UPDATETYPE_ID);
            return;
        }
        Timber.i("triggerSoftwareUpdate for presenceId=%s, fixtureId=%s, updateTypeId=%s", presenceId, fixtureId, updateTypeId);
        Session session = getFreshestSession(fixtureId);
        if (session == null) {
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_SESSION);
            Timber.e(new Exception(), "triggerSoftwareUpdate session is null");
            return;
        }
        final Presence presence = getImmediate(presenceId);
        if (presence == null) {
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_PRESENCE);
            Timber.e(new Exception(), "triggerSoftwareUpdate presence is null");
            return;
        }
        PresenceHealth health = presence.health;
        if (health == null) {
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_HEALTH);
            Timber.e(new Exception(), "triggerSoftwareUpdate health is null");
            return;
        }
        if (session.getNonce() == null) {
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_NONCE);
            Timber.e(new Exception(), "triggerSoftwareUpdate nonce is null");
            return;
        }
        if (session.getNonceCreatedAt() == null) {
            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_NONCE_TIMESTAMP);
            Timber.e(new Exception(), "triggerSoftwareUpdate nonce timestamp is null");
            return;
        }

        HealthRequest fixtureRequest = new HealthRequest(health.bleName, health.model,
                health.health, health.fw, health.hw, health.sw,
                session.getNonce(), session.getNonceCreatedAt());
        api.postHealth(presenceId, fixtureRequest).enqueue(new Callback<HealthResponse>() {
            @Override
            public void onResponse(Call<HealthResponse> call, Response<HealthResponse> response) {
                if (!response.isSuccessful()) {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        int code = response.code();
                        Timber.w("Failed to post health: %s, code=%d", error, code);
                        notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_HTTP, error.error);
                    } catch (Exception e) {
                        Timber.e(new Exception(e), "Failed to post health: message=%s, code=%d", response.message(), response.code());
                        notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_HTTP, e.getMessage());
                    }
                } else {
                    Timber.i("Health posted successfully for presence id=%s", presenceId);
                    notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_SUCCESS, BaseService.FIXTURE_SOFTWARE_UPDATE_SUCCESS_HTTP);
                    List<Command> commands = new ArrayList<>();
                    if (response.body() != null && response.body().commands != null) {
                        for (Command command : response.body().commands) {
                            Timber.i("Command '%s' available, saving to presence cache", command.id);
                            commands.add(command);
                        }
                    } else {
                        Timber.i("postHealth no commands available");
                    }
                    // Only the software and firmware update commands are taken from
                    // updateAvailable, not the rest of its list.
                    if (response.body() != null && response.body().updateAvailable != null
                            && response.body().updateAvailable.commands != null
                            && response.body().updateAvailable.commands.size() > 0) {
                        Command updateSwCommand = response.body().updateAvailable.getUpdateSwCommand();
                        Command updateFwCommand = response.body().updateAvailable.getUpdateFwCommand();
                        if (updateSwCommand != null) {
                            commands.add(updateSwCommand);
                        }
                        if (updateFwCommand != null) {
                            commands.add(updateFwCommand);
                        }
                    } else {
                        Timber.i("postHealth no update commands available");
                    }
                    if (commands.size() > 0) {
                        // Commands are merged before registerPresence, so the presence indexed for
                        // the fixture already holds the update command that enqueueUserCommand
                        // looks up by name.
                        registerCommands(presence, commands);
                        registerPresence(presence, session);
                        boolean enqueued = enqueueUserCommand(fixtureId, updateTypeId);
                        if (!enqueued) {
                            notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_COMMAND_NOT_ENQUEUED);
                            Timber.e(new Exception(), "Command '%s' could not be enqueued", updateTypeId);
                        }
                    } else {
                        Timber.e(new Exception(), "Command '%s' command not available", updateTypeId);
                        notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_COMMAND_NOT_ENQUEUED);
                    }
                }
            }

            @Override
            public void onFailure(Call<HealthResponse> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_HTTP, t.getMessage());
            }
        });
    }

    @Override
    public synchronized void update(java.util.Observable obs, Object data) {
        // Sessions report with an EnumSet of changes as the argument. Any other argument type
        // fails this cast.
        final EnumSet<Session.ObservableChange> changes = (EnumSet<Session.ObservableChange>) data;
        final Session session = (Session) obs;
        // The presence is found through group membership in presenceSessionMap, then
        // presenceTargetMap.
        final Presence presence = findPresenceBySession(session);

        // A session not linked to any presence is removed when LOST. Any other change from it is
        // ignored, and no auto command is queued.
        if (presence == null) {
            if (changes.contains(Session.ObservableChange.LOST)) {
                Timber.w("[%s] LOST session and no presence, removing", session.getName());
                removeSession(session);
            }
            return;
        }

        // A lost session leaves its group and the store. When it was the group's last session, the
        // fixture drops out of all three indexes but stays in presenceCache, and the exit is
        // reported.
        if (changes.contains(Session.ObservableChange.LOST)) {
            Timber.i("[%s] LOST session, removing", session.getName());
            // Refresh sessions by stable target id
            final Set<Session> sessions = presenceSessionMap.get(presence.target.id);
            if (sessions != null) {
                sessions.remove(session);
            }
            removeSession(session);

            // This is the last active session managed with this presence, remove it from active presences
            // but still keep it in the cache for other sessions
            if (sessions != null && sessions.isEmpty()) {
                Timber.w("[%s] No more active sessions for this presence", session.getName());
                presenceSessionMap.remove(presence.target.id);
                presenceTargetMap.remove(presence.target.id);
                presenceDeviceMap.remove(presence.id);
                // add returns true only when EXITED was not already set, so exit is reported once
                // per stay.
                if (presence.state.add(Presence.State.EXITED)) {
                    presence.state.remove(Presence.State.ENTERED);
                    Timber.i("[%s] Exited", session.getName());
                    getImmediateSelf();
                    notifyExited(presence);
                }
            }
            return;
        }
        final int rssi = session.getRssi();
        final Presence.Range foundRange = Presence.Range.fromRssi(rssi);
        // Computed before READY or RESULT overwrite the range, so the RSSI branch still knows
        // whether the range moved during this notification. For example, a range of {NEAR} and a
        // reading that maps to IMMEDIATE gives true.
        boolean rangeChanged = !presence.range.contains(foundRange);

        // The session list is ordered freshest first. sessionInfo gets one block per command:
        // token span, then pending and last results.
        if (changes.contains(Session.ObservableChange.STATE)) {
            final List<Session> sortedSessions = getSortedSessions(presence.target.id);
            presence.sessionAddresses = new ArrayList<>(sortedSessions.size());
            for (Session s : sortedSessions) {
                presence.sessionAddresses.add(s.getAddress());
            }
            StringBuilder sessionInfo = new StringBuilder();
            if (presence.commands != null) {
                for (Command command : presence.commands) {
                    if (sessionInfo.length() > 0) {
                        sessionInfo.append("\n");
                    }
                    sessionInfo.append(buildCachedTokensInfo(command));

                    SessionResult pending = session.getPending(command.id);
                    SessionResult result = session.getResult(command.id);
                    if (pending != null) {
                        buildResultInfo(pending, sessionInfo);
                    }
                    if (result != null) {
                        buildResultInfo(result, sessionInfo);
                    }
                }
            }
            presence.sessionInfo = sessionInfo.toString();
            presence.chapDebugInfo = getChapDebugInfo(presence);
            presence.sessionState = session.getState();
            if (presence.state.contains(Presence.State.ENTERED)) {
                notifyChanged(presence);
            }
        }

        // Last auto unlock result seen by this session
        presence.autoResult = session.getLastAutoResult();

        if (changes.contains(Session.ObservableChange.READY) || changes.contains(Session.ObservableChange.RESULT)) {
            presence.rssi = rssi;
            presence.range = EnumSet.of(foundRange);
            // The first READY or RESULT marks the presence entered and reports it. Later ones copy
            // the session's last user result and report a change instead.
            if (presence.state.add(Presence.State.ENTERED)) {
                presence.state.remove(Presence.State.EXITED);
                Timber.i("[%s] Entered %s", session.getName(), presence.range);
                notifyEntered(presence);
            } else {
                presence.result = session.getLastUserResult();
                if (presence.state.contains(Presence.State.ENTERED)) {
                    notifyChanged(presence);
                }
            }
        }
        if (changes.contains(Session.ObservableChange.RSSI)) {
            // A new range replaces both range and RSSI. Within the same range, only a differing
            // RSSI is stored. Either case reports a change only while the presence is entered.
            if (!presence.range.contains(foundRange)) {
                presence.rssi = rssi;
                presence.range = EnumSet.of(foundRange);
                if (presence.state.contains(Presence.State.ENTERED)) {
                    notifyChanged(presence);
                }
            } else if (presence.rssi != rssi) {
                presence.rssi = rssi;
                if (presence.state.contains(Presence.State.ENTERED)) {
                    notifyChanged(presence);
                }
            }
            // Range-change events go out even while the presence is not entered, and a move into
            // IMMEDIATE is also logged through SysLog.
            if (rangeChanged) {
                Timber.d("[%s] New Range reported for %s - %s", presence.target.id, presence.name(), foundRange);
                if (foundRange.equals(Presence.Range.IMMEDIATE)) {
                    SysLog.d("4", presence.target.id);
                }
                sendOperationEventType(presence, ProxyOperation.OperationEvent.CHANGE_RANGE, "Range = " + foundRange + " RSSI = " + rssi);
            }
        }
        // The auto command decision uses the cached presence for this id. A cache miss makes
        // enqueueAutoCommand return without doing anything.
        Presence cachedPresence = getImmediate(presence.id);
        enqueueAutoCommand(false, cachedPresence, session);
    }

    /**
     * Finds the presence by fixture id and the freshest session by presence id, then sends the new
     * name with the session's nonce. Statuses are keyed by presence id, and success is reported as
     * status 0, code 0. On success the target name is set locally and the presence re-registered
     * so the cache holds the new name.
     */
    public void updateName(String fixtureId, final String name) {
        final Presence presence = findPresenceIdByFixtureId(fixtureId);

        if (presence == null) {
            notifyNameUpdateStatus(null, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_MISSING_PRESENCE);
            Timber.e(new Exception(), "[unknown] updateName presence is null");
            return;
        }
        final String presenceId = presence.id;

        Session session = getFreshestSessionByPresenceId(presenceId);
        if (session == null) {
            notifyNameUpdateStatus(presenceId, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_MISSING_SESSION);
            Timber.e(new Exception(), "[%s] updateName session is null", presenceId);
            return;
        }
        if (session.getNonce() == null || session.getNonceCreatedAt() == null) {
            notifyNameUpdateStatus(presenceId, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_MISSING_NONCE);
            Timber.e(new Exception(), "[%s] updateName nonce or timestamp is null", presenceId);
            return;
        }

        final Name n = new Name(name);

        FixtureRequest fixtureRequest = new FixtureRequest(n, session.getNonce(), session.getNonceCreatedAt());

        api.updateFixture(presence.target.id, fixtureRequest).enqueue(new Callback<Fixture>() {
            @Override
            public void onResponse(Call<Fixture> call, Response<Fixture> response) {
                if (!response.isSuccessful()) {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        Timber.w("[%s] updateName Failed: %s, status=%d", presenceId, error, response.code());
                        notifyNameUpdateStatus(presenceId, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_HTTP);
                    } catch (IOException e) {
                        Timber.w("[%s] updateName Failed: status=%d message=%s", presenceId, response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        notifyNameUpdateStatus(presenceId, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_HTTP);
                    }
                } else {
                    Fixture fixture = response.body();
                    notifyNameUpdateStatus(presenceId, 0, 0);
                    Timber.w("[%s] updateName Success: %s", presenceId, fixture.toString());
                    presence.target.name = n;
                    registerPresence(presence, session);
                }
            }

            @Override
            public void onFailure(Call<Fixture> call, Throwable t) {
                Timber.e(new Exception(t), "[%s] updateName Failed: %s", presenceId, t.getMessage());
                notifyNameUpdateStatus(presenceId, BaseService.FIXTURE_UPDATE_NAME_FAILURE, BaseService.FIXTURE_UPDATE_NAME_FAILURE_HTTP);
            }
        });
    }

    /**
     * Saves a new self presence unless it expires strictly earlier than the cached one. For
     * example, a cached expiry of 10:00 rejects 09:00 and accepts 10:00. A null expiry on either
     * side skips the check. The presence is stored under "self", handed to the expirable manager
     * and rescheduled. When the id changes, the advertiser is restarted through the
     * scheduled-tasks component.
     */
    public synchronized void updateSelf(Presence presence) {
        Presence cachedPresence = getImmediateSelf();
        boolean stopAndRestartAdvertiser = false;
        if (cachedPresence != null && presence.expiresAt != null && cachedPresence.expiresAt != null && presence.expiresAt.compareTo(cachedPresence.expiresAt) < 0) {
            Timber.w("This presence (%s) has a lower expiry date than current %s, not updating", presence.expiresAt, cachedPresence.expiresAt);
            return;
        }
        presence.cacheKey = "self";
        try {
            presenceCache.put("self", presence);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        long id = em.add(presence, "self");
        em.reschedule(id, false);

        if (cachedPresence != null && cachedPresence.id != null && !cachedPresence.id.equals(presence.id)) {
            stopAndRestartAdvertiser = true;
        }
        if (stopAndRestartAdvertiser) {
            DaggerSdkScheduledTasksWorkComponent.builder()
                    .sdkScheduledTasksDependenciesModule(ProxyDataDiProvider.getInstance())
                    .build().advertiserReStarter()
                    .restart(context.getApplicationContext());
        }
    }

    /**
     * Returns the map's own values view, so it reflects later changes to presenceTargetMap.
     */
    public Collection<Presence> values() {
        return presenceTargetMap.values();
    }

    /**
     * Appends one result: error with status, success or pending, then its start time, and for a
     * success with dates, the token's validity window. Each timing mark gets a tree-style
     * connector with a grouped number. A negative mark ends the list with a trailing marker. For
     * example, marks {120, 1500, -1} give "+120 ms", "+1,500 ms" and then the end marker.
     */
    private void buildResultInfo(SessionResult sessionResult, StringBuilder sessionInfo) {
        sessionInfo.append("\n");
        if (sessionResult.isError()) {
            sessionInfo.append(String.format(Locale.US, "   last error <%d> at ", sessionResult.getStatus()));
        } else if (sessionResult.isSuccess()) {
            sessionInfo.append("   last success at ");
        } else {
            sessionInfo.append("   pending since ");
        }
        sessionInfo.append(DateUtils.formatSameDayTime(sessionResult.startMillis(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.MEDIUM));
        if (sessionResult.isSuccess()) {
            CommandToken commandToken = sessionResult.getToken();
            if (commandToken != null && commandToken.validAt != null && commandToken.expiresAt != null) {
                sessionInfo.append("\n   valid from ");
                sessionInfo.append(DateUtils.formatSameDayTime(commandToken.validAt.getTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.MEDIUM));
                sessionInfo.append(" to ");
                sessionInfo.append(DateUtils.formatSameDayTime(commandToken.expiresAt.getTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.MEDIUM));
            }
        }
        long[] marks = sessionResult.markMillis();
        for (int k=0; k<marks.length; k++) {
            if (marks[k] < 0) {
                sessionInfo.append("\n      \u2514  \u00B7\u00B7\u00B7");
                break;
            } else if (k < marks.length-1) {
                sessionInfo.append("\n      \u251C  ");
            } else {
                sessionInfo.append("\n      \u2514  ");
            }
            sessionInfo.append(String.format(Locale.US, "+%,d ms", marks[k]));
        }
    }

    /**
     * Uses the first token's validAt and the last token's expiresAt as the span, which relies on
     * tokens being sorted by expiry. For example: "unlock-auto: 3 token(s) 9:00:00 AM - 3:00:00
     * PM".
     */
    private String buildCachedTokensInfo(Command command) {
        if (command.tokens != null && command.tokens.size() > 0) {
            return String.format(Locale.US, "%s: %d token(s) %s - %s",
                    command.id, command.tokens.size(),
                    simpleDateFormat.format(command.tokens.get(0).validAt),
                    simpleDateFormat.format(command.tokens.get(command.tokens.size() - 1).expiresAt)); // show valid token dates
        } else {
            return String.format(Locale.US, "%s: no tokens", command.id);
        }
    }

    /**
     * Results are cleared before close and removal, so a lost session leaves no pending or
     * finished results behind.
     */
    private void clearSession(Session session) {
        if (session != null) {
            Timber.i("[%s] Clearing session results", session.getName());
            session.clearResults();

            Timber.i("[%s] Closing session", session.getName());
            session.close();

            Timber.i("[%s] Clearing session in store", session.getName());
            removeSession(session);
        }
    }

    // Fetches all pages for an org, following nextCursor until there is none
    private static void preFetchCard(final String orgId, final String cursor, final List<PreFetchResponse> preFetchResponses, final Context context, final ApiCallback<List<PreFetchResponse>> callback) {
        // Each page starts with 3 attempts and no delay. Pages are requested one after another,
        // and onSuccess fires after the page without nextCursor. A null page ends the chain with
        // neither callback called.
        preFetchRequest(orgId, context, cursor, 3, 0, new ApiCallback<PreFetchResponse>() {
            @Override
            public void onSuccess(PreFetchResponse preFetchResponse) {
                if (preFetchResponse != null) {
                    preFetchResponses.add(preFetchResponse);
                    if (preFetchResponse.nextCursor != null) {
                        preFetchCard(orgId, preFetchResponse.nextCursor, preFetchResponses, context, callback);
                    } else {
                        callback.onSuccess(preFetchResponses);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Timber.e(new Exception(throwable), "preFetchCard failed: %s", throwable.getMessage());
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Generates a keypair on every call before reading the public key. If the key is still null,
     * the method returns without calling the callback, so the caller's chain stops silently. Pages
     * are requested 10 items at a time.
     */
    private static void preFetchRequest(final String orgId, final Context context, final String cursor, final int retryCount, final int backoff, final ApiCallback<PreFetchResponse> callback) {
        PreFetchRequestBody req = new PreFetchRequestBody();

        // generate keys to be used when pre-fetching from server
        CryptoUtil.generateKeypair(context);
        String publicKey = SharedPreferencesUtil.getPublicKey(context);
        if (publicKey == null) {
            Timber.d("preFetchRequest publicKey not yet set");
            return;
        }
        req.publicKey = publicKey;

        if (RuntimeUtil.supportClientSideTokens()) {
            req.legacyTokens = false;
        } else {
            req.legacyTokens = true;
        }

        // used for pagination if needed from server
        if (cursor != null) {
            req.cursor = cursor;
        }

        Api api = ProxySDK.getComponent().api();
        final Converter<ResponseBody, Error> apiErrorConverter = ProxySDK.getComponent().apiErrorConverter();

        Timber.i("preFetchRequest tokens from server for orgId=" + orgId + " and cursor=" + cursor + " and limit=10");

        String apdm1 = null;
        if (ProxySDK.getApdm1()) {
            apdm1 = "u-1f921";
        }

        api.preFetchOrg(orgId, req, 10, apdm1).enqueue(new Callback<PreFetchResponse>() {
            @Override
            public void onResponse(Call<PreFetchResponse> call, Response<PreFetchResponse> response) {
                if (!response.isSuccessful()) {
                    try {
                        Error error = apiErrorConverter.convert(response.errorBody());
                        int code = response.code();
                        Timber.w("preFetchRequest failed: %s, status=%d", error, code);

                        if (callback != null) {
                            callback.onFailure(new Exception(error.error));
                        }
                    } catch (IOException e) {
                        Timber.w("preFetchRequest failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                } else {
                    PreFetchResponse preFetchResponse = response.body();
                    // items is read without a null check when building the log line.
                    Timber.i("preFetchRequest success with orgId=" + orgId + " and cursor=" + req.cursor + " and limit=" + 10 + " returned " + preFetchResponse.items.size() + " items");
                    if (callback != null) {
                        callback.onSuccess(preFetchResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<PreFetchResponse> call, Throwable t) {
                Timber.e(new Exception(t), "preFetchRequest failed: %s", t.getMessage());

                // Retry trace with retryCount 3: the first failure waits 25 ms with 2 left, the
                // second waits 625 ms with 1 left, the third reaches 0 and reports the failure.
                // That makes three attempts in all, and only transport failures are retried, not
                // error statuses.
                int nextRetry = retryCount - 1;
                int nextBackoff = backoff;
                if (backoff == 0) {
                    nextBackoff = 25;
                } else {
                    nextBackoff *= 25;
                }
                if (nextRetry <= 0) {
                    Timber.w("preFetchRequest retry <= 0, failing out for orgId= " + orgId + " and cursor=" + cursor);
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                } else {
                    Timber.w("preFetchRequest retry for orgId=" + orgId + " and cursor=" + cursor + " with retries=" + nextRetry + " and backoff=" + nextBackoff);
                    final int finalNextBackoff = nextBackoff;
                    // new Handler() uses the Looper of the thread running this callback, which
                    // must therefore have one.
                    new Handler().postDelayed(() -> preFetchRequest(orgId, context, cursor, nextRetry, finalNextBackoff, callback), nextBackoff);
                }
            }
        });
    }

    private void notifyChanged(Presence presence) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onChanged(presence);
        }
    }

    private void notifyEntered(Presence presence) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onEntered(presence);
        }

        // presence.id is what is passed to the geofence manager as macAddress.
        String macAddress = presence.id;
        if (macAddress != null) {
            geoFencesManager.scheduleAddWatch(macAddress);
        }
    }

    private void notifyExited(Presence presence) {
        for (PresenceListener presenceListener : listeners) {
            presenceListener.onExited(presence);
        }
    }

    /**
     * Stamps autoTokensRefreshedAt even when the body is null. registerTokens runs before cb, so
     * callers see the cache already updated. The request id header is read only for the log line
     * below.
     */
    private void getTokensSuccess(Response<TokensResponse> response, Presence presence, String commandName, ApiCallback<TokensResponse> cb) {
        String requestId = response.headers().get("X-Request-Id");

        presence.autoTokensRefreshedAt = System.currentTimeMillis();
        TokensResponse tr = response.body();

        registerTokens(presence, tr, commandName);
        if (cb != null) {
            cb.onSuccess(tr);
        }

        // On devices where BuildUtil.isRecentSamsung() holds, tokens without a roaming id are
        // logged as errors. Nothing else changes.
        if (BuildUtil.isRecentSamsung() && tr != null && tr.items != null && tr.items.size() > 0) {
            for (CommandToken commandToken : tr.items) {
                if (commandToken != null && TextUtils.isEmpty(commandToken.roamingId)) {
                    Timber.e(new Exception(), "[%s] Token doesn't have roaming id associated! req_id=%s", presence.name(), requestId);
                }
            }
        }
    }

    private void logPresenceMap() {
        if (presenceTargetMap != null) {
            Timber.i("Presence Map (size=%d):", presenceTargetMap.size());
            for (Map.Entry<String, Presence> entry : presenceTargetMap.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    try {
                        Presence presence = entry.getValue();
                        if (presence != null) {
                            Timber.i(" - key=%s, presence=%s, id=%s, stickyId=%s", key, presence.name(), presence.id, presence.target.id);
                        } else {
                            Timber.i(" - key=%s, presence null", key);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Timber.e(new Exception(e));
                    }
                }
            }
        }
    }

    private void logPresenceSessionMap() {
        if (presenceSessionMap != null) {
            Timber.i("Presence Session Map (size=%d):", presenceSessionMap.size());
            for (Map.Entry<String, Set<Session>> entry : presenceSessionMap.entrySet()) {
                if (entry != null) {
                    try {
                        String presenceId = entry.getKey();

                        Set<Session> sessions = entry.getValue();
                        if (sessions != null) {
                            Timber.i(" - presenceId=%s, sessions (size=%d):", presenceId, sessions.size());
                            for (Session session : sessions) {
                                if (session != null) {
                                    Timber.i(" -- session=%s, state=%s", session.getName(), session.getState());
                                } else {
                                    Timber.i(" -- session null");
                                }
                            }
                        } else {
                            Timber.i(" - presenceId=%s, no sessions", presenceId);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Timber.e(new Exception(e));
                    }
                }
            }
        }
    }

    /**
     * Decides whether to queue the presence's auto unlock on this session. A refresh is needed
     * when it is forced, when there is no session result and the last successful token is missing
     * or expiring, or when the session result is expiring or failed. The auto command takes
     * priority. The auto grant is used only when the presence has no auto command. Nothing is
     * queued while auto unlock is disabled in ProxySDK.
     */
    private void enqueueAutoCommand(boolean forceAutoTokensRefresh, Presence presence, Session session) {
        if(presence == null || session == null){
            Timber.i("enqueueAutoCommand called with either presence or session param equals to null, return");
            return;
        }
        if (forceAutoTokensRefresh) {
            presence.resetLastAutoCommand();
        }
        boolean shouldRefreshAutoTokens = forceAutoTokensRefresh;

        Command unlockAutoCommand = presence.getAutoCommand();
        Grant unlockAutoGrant = presence.getUnlockAutoGrant();

        // check whether auto unlock is enabled
        boolean isPushEnabled = !ProxySDK.getUnlockAutoDisabled();
        // check for auto command on presence
        if (unlockAutoCommand != null) {
            // Session results for commands are keyed by command id. For grants, further down, they
            // are keyed by capability type.
            SessionResult autoResult = session.getResult(unlockAutoCommand.id);

            // now check auto result
            if (autoResult == null) {
                // no auto result available, check the last successful token
                CommandToken lastSuccessfulAutoCommand = presence.lastSuccessfulAutoCommand;
                if (lastSuccessfulAutoCommand == null) {
                    Timber.w("[%s] Last successful auto-command is null", session.getName());
                    shouldRefreshAutoTokens = true;
                } else {
                    if (lastSuccessfulAutoCommand.isExpiring()) {
                        shouldRefreshAutoTokens = true;
                    }
                }
            } else {
                // we have an auto result available
                if (autoResult.isExpiring()) {
                    shouldRefreshAutoTokens = true;
                } else if (autoResult.isError()) {
                    // previous attempt has failed for this command
                    Timber.w("[%s] Session result of type %s has previously failed", session.getName(), unlockAutoCommand.id);
                    shouldRefreshAutoTokens = true;
                }
            }

            if (shouldRefreshAutoTokens) {
                // restricted commands are not enqueued
                if (unlockAutoCommand.restrictions == null) {
                    if (isPushEnabled) {
                        if (session.enqueueCommand(unlockAutoCommand)) {
                            registerPresence(presence, session);
                        }
                    }
                } else {
                    Timber.d("[%s] Restricted: %s", session.getName(), unlockAutoCommand.restrictions);
                }
            }
        } else if (unlockAutoGrant != null) {
            // The grant's auto capability is used without a null check.
            Capability unlockAutoCapability = unlockAutoGrant.getUnlockAutoCapability();
            SessionResult autoResult = session.getResult(unlockAutoCapability.type);
            if (autoResult == null) {
                CommandToken lastSuccessfulAutoCommand = presence.lastSuccessfulAutoCommand;
                if (lastSuccessfulAutoCommand == null) {
                    Timber.w("[%s] Last successful unlock-auto grant is null", session.getName());
                    shouldRefreshAutoTokens = true;
                } else if (lastSuccessfulAutoCommand.isExpiring()) {
                    Timber.w("[%s] Last successful unlock-auto grant is expiring", session.getName());
                    shouldRefreshAutoTokens = true;
                }
            } else if (autoResult.isExpiring()) {
                Timber.w("[%s] Session result of type %s is expiring", session.getName(), unlockAutoCapability.type);
                shouldRefreshAutoTokens = true;
            } else if (autoResult.isError()) {
                Timber.w("[%s] Session result of type %s has previously failed", session.getName(), unlockAutoCapability.type);
                shouldRefreshAutoTokens = true;
            }
            if (shouldRefreshAutoTokens) {
                if (unlockAutoCapability.permission != null) {
                    Timber.d("[%s] Sending Auto Token with permission: %s", session.getName(), unlockAutoCapability.permission);
                }
                if (isPushEnabled) {
                    if (session.enqueueGrantCapability(unlockAutoGrant, unlockAutoCapability)) {
                        registerPresence(presence, session);
                    }
                }
            }
        }
    }

    /**
     * Returns the indexed presence of the first group that contains the session. If the group
     * still exists but its target was removed from presenceTargetMap, the result is null.
     */
    private Presence findPresenceBySession(Session session) {
        for (Map.Entry<String, Set<Session>> entry : presenceSessionMap.entrySet()) {
            try {
                if (entry.getValue().contains(session)) {
                    return presenceTargetMap.get(entry.getKey());
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Timber.e(new Exception(e));
            }
        }
        return null;
    }

    /**
     * Returns the Presence itself, not an id. A null fixtureId matches nothing, and a presence
     * with a null target id makes equals throw.
     */
    private Presence findPresenceIdByFixtureId(String fixtureId) {
        for (Presence presence : presenceDeviceMap.values()) {
            if (presence.target.id.equals(fixtureId)) {
                return presence;
            }
        }
        return null;
    }

    /**
     * Finds a session in the session store that belongs to the given presence id.
     *
     * @param presenceId
     * @return
     */
    private Session findSessionByPresenceId(String presenceId) {
        // The first session in store order with this presenceId. Several sessions can share one.
        for (Session session : sessionStore.values()) {
            if (session.presenceId.equals(presenceId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Each CHAP part whose text is empty is skipped. Parts that are present are separated by a
     * blank line.
     */
    private String getChapDebugInfo(Presence presence) {
        StringBuilder sb = new StringBuilder();
        if (presence.chapRequest != null && presence.chapRequest.toString().length() > 0) {
            sb.append("CHAP Request:\n");
            sb.append(presence.chapRequest.toString());
            sb.append("\n\n");
        }
        if (presence.chapResponseFeedback != null && presence.chapResponseFeedback.toString().length() > 0) {
            sb.append("CHAP Response Feedback:\n");
            sb.append(presence.chapResponseFeedback.toString());
            sb.append("\n\n");
        }
        if (presence.chapIntentFeedback != null && presence.chapIntentFeedback.toString().length() > 0) {
            sb.append("CHAP Intent Feedback:\n");
            sb.append(presence.chapIntentFeedback.toString());
        }
        return sb.toString();
    }

    /**
     * Returns the current token of the presence's auto command, if any.
     *
     * @param stickyId
     * @return
     */
    private CommandToken getCurrentAutoUnlockCommand(String stickyId) {
        Presence presence = getImmediate(stickyId);
        CommandToken token = null;
        if (presence != null) {
            Command autoCommand = presence.getAutoCommand();
            // hasCurrentToken is checked first, so useCurrentToken is called only when a token
            // exists.
            if (autoCommand != null && autoCommand.hasCurrentToken()) {
                token = autoCommand.useCurrentToken(false);
            }
        }
        return token;
    }

    /**
     * Returns a sorted copy, freshest first, and an empty list for an unknown target, so callers
     * can iterate without null checks.
     */
    private List<Session> getSortedSessions(String targetId) {
        Set<Session> sessions = presenceSessionMap.get(targetId);
        List<Session> sortedSessions;
        if (sessions != null) {
            sortedSessions = new ArrayList<>(sessions);
            Collections.sort(sortedSessions, new Session.FreshnessComparator());
        } else {
            sortedSessions = new ArrayList<>();
        }
        return sortedSessions;
    }

    /**
     * Text for display built from the last successful auto token and the cached tokens of the auto
     * and "unlock" commands, each followed by ", ". A null presence gives an empty string.
     */
    private String getPresenceInfo(Presence presence) {
        StringBuilder sb = new StringBuilder();
        if (presence != null) {
            if (presence.lastSuccessfulAutoCommand != null) {
                sb.append(String.format(Locale.US, "last-auto-command: %s - %s, ",
                        simpleDateFormat.format(presence.lastSuccessfulAutoCommand.validAt),
                        simpleDateFormat.format(presence.lastSuccessfulAutoCommand.expiresAt)));
            }
            Command autoCommand = presence.getAutoCommand();
            if (autoCommand != null) {
                sb.append(buildCachedTokensInfo(autoCommand));
                sb.append(", ");
            }
            Command manualCommand = presence.getCommand("unlock");
            if (manualCommand != null) {
                sb.append(buildCachedTokensInfo(manualCommand));
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Existing commands that require tokens have their expired tokens removed, get the new tokens
     * appended and are re-sorted by expiry. Existing commands that need no token are left as they
     * are. Unknown commands are appended whole. With a null commands list nothing is merged.
     * newCommand.tokens must be non-null for the append.
     */
    private synchronized void registerCommands(Presence presence, List<Command> commands) {
        if (presence.commands != null) {
            for (Command newCommand : commands) {
                Command command = presence.getCommand(newCommand.id);
                if (command != null) {
                    if (command.requiresToken()) {
                        command.removeExpiredTokens();
                        if (command.tokens == null) {
                            command.tokens = new ArrayList<>();
                        }
                        command.tokens.addAll(newCommand.tokens); // add new tokens to command
                        // A null expiresAt on either side compares equal. Collections.sort is
                        // stable, so those tokens keep their relative order.
                        Collections.sort(command.tokens, (t1, t2) -> { // re-order the tokens array based on expiration date
                            if (t1.expiresAt != null && t2.expiresAt != null) {
                                return t1.expiresAt.compareTo(t2.expiresAt);
                            }
                            return 0;
                        });
                    }
                } else {
                    presence.commands.add(newCommand);
                }
            }
            // After the merge, removeEmptyCommands runs on the presence.
            presence.removeEmptyCommands();
        }
    }

    // update the local presence with the latest presence from the server:
    // grants if present, otherwise commands
    private Presence replaceCurrentPrefetchPresenceFromApi(Presence currentPresence, Presence serverPresence) {
        // When the server sends grants, the cached commands stay as they were. Commands are
        // replaced only when grants are absent. The four fields below are copied unconditionally,
        // so a null from the server clears them locally.
        if (serverPresence.grants != null) {
            // replace grants
            currentPresence.grants = serverPresence.grants;
        } else if (serverPresence.commands != null) {
            // replace commands
            currentPresence.commands = serverPresence.commands;
        }

        // update additional fields
        currentPresence.admin = serverPresence.admin;
        currentPresence.owner = serverPresence.owner;
        currentPresence.target = serverPresence.target;
        currentPresence.unprovisioned = serverPresence.unprovisioned;

        return currentPresence;
    }

    /**
     * Times the round trip from then for analytics, saves through updateSelf, which can reject an
     * earlier expiry, and still passes the presence to cb.
     */
    private void requestSelfSuccess(Presence presence, long then, ApiCallback<Presence> cb) {
        long time = System.currentTimeMillis() - then;
        analyticsUtil.logNetPresenceResolve(time);
        Timber.i("[%s] Presence resolved in %d ms", presence.name(), time);
        updateSelf(presence);
        if (cb != null) {
            cb.onSuccess(presence);
        }
    }

    /**
     * Merges fetched tokens into the cached copy of the presence, or into the given object on a
     * cache miss. For the named command, "unlock-auto" tokens are replaced wholesale and other
     * commands get the tokens appended. A command whose tokens list is null receives none. Every
     * token-requiring command is pruned and re-sorted. Nothing is written when the presence has no
     * commands.
     */
    private synchronized void registerTokens(Presence presence, TokensResponse tr, String commandName) {
        Presence cachedPresence = null;
        try {
            cachedPresence = presenceCache.get(presence.cacheKey);
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }

        if (cachedPresence == null) {
            cachedPresence = presence;
        }

        if (cachedPresence.commands != null) {
            for (Command newCommand : cachedPresence.commands) {
                if (newCommand.requiresToken()) {
                    newCommand.removeExpiredTokens();
                    if (commandName != null && commandName.equals(newCommand.id)) {
                        if (newCommand.tokens != null) {
                            if(commandName.equals("unlock-auto")) {
                                newCommand.tokens.clear();
                            }
                            newCommand.tokens.addAll(tr.items);
                        }
                    }

                    if (newCommand.tokens != null) {
                        Collections.sort(newCommand.tokens, (t1, t2) -> { // re-order the tokens array based on expiration date
                            if (t1.expiresAt != null && t2.expiresAt != null) {
                                return t1.expiresAt.compareTo(t2.expiresAt);
                            }
                            return 0;
                        });
                    }
                }
            }

            try {
                presenceCache.put(presence.cacheKey, cachedPresence);
            } catch (Exception e) {
                Timber.e(new Exception(e));
            }
        }
    }

    /**
     * Detaches this manager as observer before removing the entry by address, so the session's
     * later notifications stop reaching update.
     */
    private void removeSession(Session session) {
        session.deleteObserver(this);
        sessionStore.remove(session.getAddress());
    }
}
