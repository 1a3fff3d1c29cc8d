package auth;

import com.melrato.app.activity.App;

import app.util.SpUtil;

/**
 * The session token saved at sign-in ("tokenValue"); empty once signed out.
 */
public class TokenManager {

    public static final TokenManager instance = new TokenManager();

    private TokenManager() {
    }

    public String getToken() {
        return SpUtil.getString(App.getInstance(), "tokenValue", "");
    }
}
