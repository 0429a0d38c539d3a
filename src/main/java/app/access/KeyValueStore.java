package app.access;

import java.io.Serializable;

/**
 * Persistent store of Serializable values by string key. Callers name the expected type on get,
 * and contains lets them test for a key first.
 */
interface KeyValueStore {

  /**
   * @param key key to lookup in storage
   * @param type type of the object associated with the key
   * @param <T> Generic type of the object
   * @return the retrieved data from persistent storage.
   */
  <T extends Serializable> T get(String key, Class<T> type);

  /**
   * Saves the data to persistent storage.
   *
   * @param key key which identifies the data
   * @param data data to save
   * @param <T> Generic type of the object
   */
  <T extends Serializable> void put(String key, T data);

  /**
   * Whether this instance contains an object for the given key.
   *
   * @param key key which identifies the data.
   * @return whether this instances contains an object for the given key.
   */
  boolean contains(String key);
}
