package app.permission.listener;

import java.util.List;

import app.permission.context.PermissionGrantedContext;

/**
 * Called after a refusal that may be asked again, with the refused permissions.
 */
public interface PermissionDeniedListener {
    void showRationale(PermissionGrantedContext context, List<String> permissions);
}
