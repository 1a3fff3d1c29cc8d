/*
 * Holds custom permission name strings as constants: one each for login and logout, and several
 * for push message delivery and push providers.
 */
package app.melrato.core;

public final class AppPermissions {

    /**
     * Nested holder with only static string constants and no state, so the permission names are
     * referred to as AppPermissions.Constants plus the constant name.
     */
    public static final class Constants {
        public static final String PERMISSION_LOGIN = "com.melrato.permissions.login";

        public static final String PERMISSION_LOGINOUT = "com.melrato.permissions.loginout";

        public static final String PERMISSION_MIPUSH_RECEIVE = "com.melrato.app.permission.MIPUSH_RECEIVE";

        public static final String PERMISSION_C2D_MESSAGE = "com.melrato.app.permission.C2D_MESSAGE";

        public static final String PERMISSION_MESSAGE = "com.melrato.app.push.permission.MESSAGE";

        public static final String PERMISSION_PROCESS_PUSH_MSG = "com.melrato.app.permission.PROCESS_PUSH_MSG";

        public static final String PERMISSION_PUSH_PROVIDER = "com.melrato.app.permission.PUSH_PROVIDER";

        public static final String PERMISSION_PUSH_WRITE_PROVIDER = "com.melrato.app.permission.PUSH_WRITE_PROVIDER";
    }
}
