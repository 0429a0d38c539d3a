package app.access;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services, one per type they are registered under.
 */
final class ServiceContainer {
  private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

  <T> void register(final T service, final Class<? super T> type) {
    services.put(type, service);
  }

  boolean contains(final Class<?> type) {
    return services.containsKey(type);
  }

  <T> T get(final Class<T> type) {
    return type.cast(services.get(type));
  }
}
