// Stand-in for SnappyDB 0.5.2 (its LevelDB core is an Android-only native library): only the members this app calls.
package com.snappydb;

/** A key-value store of Kryo-serialised objects. */
public interface DB {

    void put(String key, Object value) throws SnappydbException;

    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    void close() throws SnappydbException;
}
