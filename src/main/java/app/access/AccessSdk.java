/*
 * Entry point that configures the session builder and hands out the service container and request
 * factory registry, all reached through a static provider made when the class loads. configure
 * passes the built config through withCore, which applies it under a shared reentrant lock and
 * then registers an event reporter if the container has none. getCore builds an access context
 * under the same lock, so building never overlaps a configuration change.
 */
package app.access;

import android.app.Application;

import com.allegion.accesssdk.enums.AlErrorCode;

import app.access.models.AccessConfig;

import app.util.Preconditions;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class AccessSdk {
    private static SdkProvider component = AppComponentImpl.create();
    /**
     * Guards sessionBuilder use in getCore and withCore; it is reentrant, so an action run by
     * withCore can call getCore on the same thread without blocking.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private final SessionBuilder sessionBuilder;
    private final RequestFactories requestFactories;
    private final ServiceContainer serviceContainer;

    public static void configure(AccessConfig config) {
        SdkConfig cfg;
        // The config is checked against null with the SDK_CONFIG_INVALID_CONFIG code before any of
        // its fields are read.
        AccessConfig safeConfig = Preconditions.checkNotNull(config, "Config must not be null", AlErrorCode.SDK_CONFIG_INVALID_CONFIG);
        // Missing properties are replaced by an empty map, so the builder never receives null
        // properties.
        if (safeConfig.getProperties() == null) {
            cfg = new SdkConfig(safeConfig.getApplication(), safeConfig.getOptions(), new HashMap<>());
        } else {
            cfg = new SdkConfig(safeConfig.getApplication(), safeConfig.getOptions(), safeConfig.getProperties());
        }
        final SdkConfig sdkConfig = cfg;
        withCore(core -> applyConfig(sdkConfig, core));
    }

    static AccessContext getCore() {
        lock.lock();
        try {
            // A fresh context is built from the builder's current state on each call.
            return component.getSdk().sessionBuilder.build();
        } finally {
            lock.unlock();
        }
    }

    static ServiceContainer getServices() {
        return component.getSdk().serviceContainer;
    }

    private static void applyConfig(SdkConfig config, SessionBuilder core) {
        core.withConfig(config);
    }

    static void withCore(CoreConsumer action) {
        lock.lock();
        try {
            // The action runs first, so an application set by configure is already visible to the
            // reporter check below, inside the same locked section.
            action.accept(component.getSdk().sessionBuilder);
            // The event reporter is registered once an application is known
            if (!getServices().contains(EventReporter.class)) {
                Application application = Preconditions.checkNotNull(component.getSdk().sessionBuilder.getConfig().getApplication(), "Application must not be null", AlErrorCode.SDK_CONFIG_INVALID_APPLICATION);
                // The reporter is only registered when the configured application is non-null.
                if (application != null) {
                    getServices().register(new AppCenterLogger(application), EventReporter.class);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    static RequestFactories getComponentRegistry() {
        return component.getSdk().requestFactories;
    }

    AccessSdk(SessionBuilder sessionBuilder, ServiceContainer serviceContainer, RequestFactories componentRegistry) {
        this.sessionBuilder = sessionBuilder;
        this.serviceContainer = serviceContainer;
        this.requestFactories = componentRegistry;
        // The registry is filled as soon as the SDK object is constructed.
        registerFactories(componentRegistry);
    }

    /**
     * Register, create and result requests each get one shared executor, while the four lambda
     * factories ignore their request and build a new executor on every call.
     */
    static void registerFactories(RequestFactories registry) {
        registry.setRegisterFactory(new RegisterExecutor());
        registry.setCreateFactory(new CreateExecutor());
        registry.setConnectedEnrollmentFactory(request -> createPairingFactory(request));
        registry.setConnectedRequestFactory(request -> createUnlockFactory(request));
        registry.setAccountRequestFactory(request -> createAccessFactory(request));
        registry.setResultFactory(new ResultExecutor());
        registry.setCredentialFactory(request -> createDeviceFactory(request));
    }

    private static RequestExecutor createDeviceFactory(CredentialRequest request) {
        // The CodecService entry is cast to DeviceCodec, so the registered codec must be of that
        // type or this throws ClassCastException.
        return new DeviceExecutor((DeviceCodec) getServices().get(CodecService.class));
    }

    private static RequestExecutor createPairingFactory(ConnectedEnrollmentRequest request) {
        return new EnrollmentRequestHandler();
    }

    private static RequestExecutor createUnlockFactory(ConnectedEnrollmentParams request) {
        return new EnrollmentFlow();
    }

    private static RequestExecutor createAccessFactory(RightsPullRequest request) {
        return new RightsRequestExecutor();
    }

    @FunctionalInterface
    interface CoreConsumer {
        void accept(SessionBuilder core);
    }
}
