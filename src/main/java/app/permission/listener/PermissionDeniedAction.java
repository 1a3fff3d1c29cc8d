package app.permission.listener;

import java.util.List;

import app.permission.context.PermissionDeniedContext;

/**
 * Called for permissions refused with "don't ask again".
 */
public interface PermissionDeniedAction {
    void onAction(PermissionDeniedContext context, List<String> permissions);
}
