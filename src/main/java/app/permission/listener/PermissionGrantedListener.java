/*
 * Receives the outcome of a finished request, with the granted and refused lists.
 */
package app.permission.listener;

import java.util.List;

/**
 * The request's result.
 */
public interface PermissionGrantedListener {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
