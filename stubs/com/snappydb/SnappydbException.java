// Stand-in for SnappyDB 0.5.2 (its LevelDB core is an Android-only native library): only the members this app calls.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
