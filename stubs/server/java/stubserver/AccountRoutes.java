// Part of the stand-in for the app's server: logging in (password, SMS code, WeChat/QQ with phone binding), SMS codes and the
// slider check before them, registering, passwords, the monthly phone change, binding and unbinding WeChat and QQ, logging out.
package stubserver;

import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Accounts.codeFailure;
import static stubserver.Accounts.empty;
import static stubserver.Accounts.fail;
import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.now;
import static stubserver.Accounts.number;
import static stubserver.Accounts.ok;
import static stubserver.Accounts.route;
import static stubserver.Accounts.setting;
import static stubserver.Accounts.text;

/**
 * The passport host (passport/) logs in and binds; the API host (api/) registers, resets passwords,
 * changes the phone and logs out. A third-party identity that has no account yet is kept in the
 * in-memory table auth_pending (keyed by the value the app sends back as unionid when it binds).
 */
final class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store;

        // 密码登录: 20010 no such account, 20011 wrong password
        route(server, "POST", "passport/v1/Auth/access", request -> {
            String mobile = request.param("mobile", "").trim();
            Map<String, Object> user = Accounts.userByMobile(store, mobile);
            if (user == null) return fail(20010, "账号不存在");
            String password = text(user.get("password"));
            if (password.isEmpty() || !password.equals(request.param("password", ""))) return fail(20011, "密码错误");
            return ok("data", Accounts.login(store, request, user));
        });

        // 短信验证码登录: an unknown mobile gets a new account (role 0, it chooses its role next)
        route(server, "POST", "passport/v1/Auth/quickLogin", request -> {
            String mobile = request.param("mobile", "").trim();
            if (!Accounts.MOBILE.matcher(mobile).matches()) return fail(20006, "手机号格式错误");
            int check = Accounts.checkCode(store, mobile, "quick-login", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            Map<String, Object> user = Accounts.userByMobile(store, mobile);
            if (user == null) user = Accounts.createUser(store, mobile, "", 0, "");
            return ok("data", Accounts.login(store, request, user));
        });

        route(server, "POST", "passport/v1/Auth/qqLoginForApp", request -> {
            String unionId = request.param("unionid", "");
            if (unionId.isEmpty()) return fail(20006, "非法参数");
            Map<String, Object> user = userByAuth(store, "qq", unionId);
            if (user != null) return ok("data", Accounts.login(store, request, user));
            remember(store, unionId, "qq", unionId, unionId, request.param("nickname", ""));
            Map<String, Object> answer = fail(40000, "账号未绑定手机号");
            answer.put("nickname", request.param("nickname", ""));
            return answer;
        });

        // the WeChat code is traded once for the WeChat identity (wechat_grants: the codes WeChat has handed out)
        route(server, "POST", "passport/v1/Auth/wxLoginForApp", request -> {
            String code = request.param("code", "");
            Map<String, Object> grant = useWechatCode(store, code);
            if (grant == null) return fail(40001, "微信授权已失效，请重新登录");
            Map<String, Object> user = userByAuth(store, "wechat", text(grant.get("unionid")));
            if (user != null) return ok("data", Accounts.login(store, request, user));
            remember(store, code, "wechat", text(grant.get("unionid")), text(grant.get("openid")), text(grant.get("nickname")));
            Map<String, Object> answer = fail(40000, "账号未绑定手机号");
            answer.put("nickname", grant.get("nickname"));
            return answer;
        });

        // the bind dialog's code is checked (and kept for the binding that follows); exist tells whether the mobile has an account
        route(server, "POST", "passport/v1/Auth/checkUser", request -> {
            String mobile = request.param("mobile", "").trim();
            int check = Accounts.checkCode(store, mobile, "bind-auth", request.param("mobile_code"), false);
            if (check != 0) return codeFailure(check);
            return ok("exist", Accounts.userByMobile(store, mobile) != null);
        });

        // binds a WeChat/QQ identity to the mobile's account: from the settings (logged in, type given) or
        // from the login (an identity left in auth_pending; a new mobile gets a new account with role and nickname)
        route(server, "POST", "passport/v1/Auth/bind", request -> {
            String mobile = request.param("mobile", "").trim();
            String type = request.param("type", "");
            Map<String, Object> current = store.user(request);
            Map<String, Object> identity;
            if (!type.isEmpty()) {
                if (current == null) return notLogin();
                if (!mobile.equals(text(current.get("mobile")))) return fail(0, "手机号与当前账号不一致");
                if ("wechat".equals(type)) {
                    Map<String, Object> grant = useWechatCode(store, request.param("code", ""));
                    if (grant == null) return fail(40001, "微信授权已失效，请重新授权");
                    identity = identity("wechat", text(grant.get("unionid")), text(grant.get("openid")), text(grant.get("nickname")));
                } else if ("qq".equals(type)) {
                    String unionId = request.param("unionid", "");
                    if (unionId.isEmpty()) return fail(20006, "非法参数");
                    identity = identity("qq", unionId, unionId, request.param("auth_nickname", ""));
                } else {
                    return fail(20006, "非法参数");
                }
            } else {
                identity = store.find("auth_pending", "key", request.param("unionid", ""));
                if (identity == null) return fail(40001, "授权已失效，请重新登录");
            }
            if (!Accounts.MOBILE.matcher(mobile).matches()) return fail(20006, "手机号格式错误");
            Map<String, Object> owner = userByAuth(store, text(identity.get("type")), text(identity.get("unionid")));
            if (owner != null) return fail(40002, ("qq".equals(identity.get("type")) ? "该QQ" : "该微信") + "已绑定其他账号");
            Map<String, Object> user = Accounts.userByMobile(store, mobile);
            if (user != null) {
                for (Map<String, Object> auth : Accounts.list(user, "auths")) {
                    if (Store.same(auth.get("type"), identity.get("type"))) return fail(40003, "该账号已绑定" + ("qq".equals(identity.get("type")) ? "QQ" : "微信"));
                }
            }
            int check = Accounts.checkCode(store, mobile, "bind-auth", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            if (user == null) {
                int role = (int) number(request.param("role"), 0);
                if (role != 0 && role != 2 && role != 3 && role != 4) return fail(20006, "非法参数");
                String nickname = request.param("nickname", text(identity.get("nickname")));
                user = Accounts.createUser(store, mobile, "", role, nickname);
            }
            Map<String, Object> auth = new LinkedHashMap<>();
            long id = 1;
            for (Map<String, Object> other : store.table("users")) {
                for (Map<String, Object> item : Accounts.list(other, "auths")) id = Math.max(id, number(item.get("id"), 0) + 1);
            }
            auth.put("id", id);
            auth.put("user_id", user.get("user_id"));
            auth.put("type", identity.get("type"));
            auth.put("openid", identity.get("openid"));
            auth.put("unionid", identity.get("unionid"));
            auth.put("nickname", identity.get("nickname"));
            auth.put("kf_openid", "");
            auth.put("create_at", now());
            auth.put("update_at", now());
            Accounts.list(user, "auths").add(auth);
            store.table("auth_pending").removeIf(row -> Store.same(row.get("unionid"), identity.get("unionid")));
            if (current != null && Store.same(current.get("user_id"), user.get("user_id"))) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("assess_token", request.token());
                data.put("tokenKey", Accounts.TOKEN_KEY);
                data.put("tokenValue", request.token());
                return ok("data", data);
            }
            return ok("data", Accounts.login(store, request, user));
        });

        // 发送短信验证码: the slider check (30000, then 31000 for a bad ticket) comes in when a mobile has
        // had sms_free_per_hour codes in the last hour, unless the app says need_check=0
        route(server, "GET", "passport/v1/Sms/get", request -> {
            String mobile = request.param("mobile", "").trim();
            String scene = request.param("scene", "");
            if (!Accounts.MOBILE.matcher(mobile).matches()) return fail(20006, "手机号格式错误");
            if (scene.isEmpty()) return fail(20006, "非法参数");
            Map<String, Object> user = Accounts.userByMobile(store, mobile);
            if (("register".equals(scene) || "reset-phone".equals(scene)) && user != null) return fail(20000, "该手机号已经注册");
            if ("reset-password".equals(scene) && user == null) return fail(20009, "用户不存在");
            if ("remove-bind".equals(scene)) {
                Map<String, Object> current = store.user(request);
                if (current == null) return notLogin();
                if (!mobile.equals(text(current.get("mobile")))) return fail(0, "手机号与当前账号不一致");
            }
            if (Accounts.resendWait(store, mobile, scene) > 0) return fail(20018, "验证码发送太频繁，请稍后再试");
            if (!"0".equals(request.param("need_check")) && Accounts.sentLastHour(store, mobile) >= setting(store, "sms_free_per_hour", 3)) {
                String token = request.param("aliafs_token", "");
                if (token.isEmpty()) return fail(30000, "请先完成滑动验证");
                if (!usePass(store, token, request.param("aliafs_sessionid", ""), request.param("aliafs_sig", ""))) {
                    return fail(31000, "滑动验证未通过，请重试");
                }
            }
            Accounts.issueCode(store, mobile, scene);
            return ok();
        });

        // the slider page RiskControlDialog shows; its script asks sms/afsVerify for a pass and hands it to jsinterface
        route(server, "GET", "api/sms/getAfsHtmlForApp", request -> {
            String session = Accounts.randomText(24);
            Map<String, Object> challenge = new LinkedHashMap<>();
            challenge.put("sessionid", session);
            challenge.put("issued_at", now());
            store.table("afs_challenges").add(challenge);
            return CAPTCHA_PAGE.replace("%SESSION%", session);
        });
        route(server, "POST", "api/sms/afsVerify", request -> {
            Map<String, Object> challenge = store.find("afs_challenges", "sessionid", request.param("sessionid", ""));
            if (challenge == null || now() - number(challenge.get("issued_at"), 0) > 600) return fail(31000, "验证已过期，请刷新");
            // In this stub, any slide value of 100 or more passes. The session only has to exist
            // and be under 600 seconds old. A real slider captcha service also runs its own risk
            // analysis on the attempt.
            if (number(request.param("slide"), 0) < 100) return fail(31000, "请将滑块拖到最右边");
            store.table("afs_challenges").remove(challenge);
            Map<String, Object> pass = new LinkedHashMap<>();
            pass.put("token", Accounts.randomText(32));
            pass.put("sessionid", challenge.get("sessionid"));
            pass.put("sig", Accounts.randomText(32));
            pass.put("issued_at", now());
            store.table("afs_passes").add(pass);
            return ok("token", pass.get("token"), "sessionid", pass.get("sessionid"), "sig", pass.get("sig"));
        });

        // 注册: 20006 bad field, 20000 mobile taken, 2000x code
        route(server, "POST", "api/v1/Register/register", request -> {
            String mobile = request.param("mobile", "").trim();
            String password = request.param("password", "");
            String nickname = request.param("nick_name", "").trim();
            int role = (int) number(request.param("role"), -1);
            if (!Accounts.MOBILE.matcher(mobile).matches() || !Accounts.validPassword(password)
                    || nickname.isEmpty() || nickname.length() > 16 || (role != 2 && role != 3 && role != 4)) {
                return fail(20006, "非法参数");
            }
            if (Accounts.userByMobile(store, mobile) != null) return fail(20000, "该手机号已经注册");
            int check = Accounts.checkCode(store, mobile, "register", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            Accounts.createUser(store, mobile, password, role, nickname);
            return ok();
        });

        // 找回/修改密码 by an SMS code to the account's mobile
        route(server, "POST", "api/v1/Register/resetPassword", request -> {
            String mobile = request.param("mobile", "").trim();
            Map<String, Object> user = Accounts.userByMobile(store, mobile);
            if (user == null) return fail(20009, "用户不存在");
            String password = request.param("password", "");
            if (!Accounts.validPassword(password)) return fail(20006, "非法参数");
            int check = Accounts.checkCode(store, mobile, "reset-password", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            user.put("password", password);
            return ok();
        });

        // 退出登录 (the app takes the answer as its text)
        route(server, "GET", "api/v1/Logout/logout", request -> {
            String token = request.token();
            if (token != null && !token.isEmpty()) store.closeSession(token);
            request.setCookie(Store.SESSION_COOKIE, "");
            request.setCookie("Authorization", "");
            return ok();
        });

        // 更换手机号, step 1: a code to the mobile the account has now (20019 while locked after wrong codes)
        route(server, "GET", "api/v1/user/getMySms", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            if (number(user.get("mobile_auth_locked_until"), 0) > now()) return fail(20019, "验证码输入错误次数过多");
            String mobile = text(user.get("mobile"));
            if (Accounts.resendWait(store, mobile, "auth-mobile") > 0) return fail(20018, "验证码发送太频繁，请稍后再试");
            Accounts.issueCode(store, mobile, "auth-mobile");
            return ok();
        });
        route(server, "POST", "api/v1/user/authCurMobile", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            if (number(user.get("mobile_auth_locked_until"), 0) > now()) return fail(20019, "验证码输入错误次数过多，请15分钟后再试");
            int check = Accounts.checkCode(store, text(user.get("mobile")), "auth-mobile", request.param("mobile_code"), true);
            if (check == 20001 || check == 20012) {
                long tries = number(user.get("mobile_auth_tries"), 0) + 1;
                user.put("mobile_auth_tries", tries);
                if (tries >= setting(store, "mobile_auth_max_tries", 5)) {
                    user.put("mobile_auth_locked_until", now() + setting(store, "mobile_auth_lock_seconds", 900));
                    user.put("mobile_auth_tries", 0);
                    return fail(20019, "验证码输入错误次数过多，请15分钟后再试");
                }
            }
            if (check != 0) return codeFailure(check);
            user.put("mobile_auth_tries", 0);
            user.put("mobile_auth_at", now());
            return ok();
        });
        // step 2: the new mobile, its code and the password; once per calendar month (modify_mobile_at)
        route(server, "POST", "api/v1/User/modifyUserMobile", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            if (!"reset-phone".equals(request.param("action"))) return fail(20006, "非法参数");
            if (number(user.get("mobile_auth_at"), 0) + setting(store, "mobile_auth_valid_seconds", 1800) < now()) {
                return fail(20020, "请先验证当前绑定的手机号");
            }
            long changedAt = number(user.get("modify_mobile_at"), 0);
            if (changedAt > 0) {
                ZonedDateTime then = Accounts.time(store, changedAt);
                ZonedDateTime current = Accounts.time(store, now());
                if (then.getYear() == current.getYear() && then.getMonthValue() == current.getMonthValue()) {
                    return fail(20021, "您本月修改手机号的机会已用完，请下个月再试");
                }
            }
            String mobile = request.param("mobile", "").trim();
            if (!Accounts.MOBILE.matcher(mobile).matches()) return fail(20006, "手机号格式错误");
            if (Accounts.userByMobile(store, mobile) != null) return fail(20000, "该手机号已经注册");
            String password = text(user.get("password"));
            if (!password.isEmpty() && !password.equals(request.param("password", ""))) return fail(20011, "密码错误");
            int check = Accounts.checkCode(store, mobile, "reset-phone", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            user.put("mobile", mobile);
            user.put("modify_mobile_at", now());
            user.remove("mobile_auth_at");
            return ok();
        });

        // 解绑微信/QQ: id of the account's binding, with a code to the account's mobile
        route(server, "POST", "api/v1/User/removeBind", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String mobile = request.param("mobile", "").trim();
            if (!mobile.equals(text(user.get("mobile")))) return fail(0, "手机号与当前账号不一致");
            Map<String, Object> auth = null;
            for (Map<String, Object> item : Accounts.list(user, "auths")) {
                if (Store.same(item.get("id"), request.param("id"))) auth = item;
            }
            if (auth == null) return fail(0, "绑定不存在");
            int check = Accounts.checkCode(store, mobile, "remove-bind", request.param("mobile_code"), true);
            if (check != 0) return codeFailure(check);
            Accounts.list(user, "auths").remove(auth);
            return ok();
        });
    }

    static Map<String, Object> userByAuth(Store store, String type, String unionId) {
        for (Map<String, Object> user : store.table("users")) {
            for (Map<String, Object> auth : Accounts.list(user, "auths")) {
                if (Store.same(auth.get("type"), type) && Store.same(auth.get("unionid"), unionId)) return user;
            }
        }
        return null;
    }

    private static Map<String, Object> identity(String type, String unionId, String openId, String nickname) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("type", type);
        row.put("unionid", unionId);
        row.put("openid", openId);
        row.put("nickname", nickname);
        return row;
    }

    private static void remember(Store store, String key, String type, String unionId, String openId, String nickname) {
        store.table("auth_pending").removeIf(row -> Store.same(row.get("key"), key));
        Map<String, Object> row = identity(type, unionId, openId, nickname);
        row.put("key", key);
        row.put("at", now());
        store.table("auth_pending").add(row);
    }

    /** Trades a WeChat code for its identity, once. */
    private static Map<String, Object> useWechatCode(Store store, String code) {
        // The code is only looked up in the in-memory wechat_grants table and marked used there,
        // so the identity comes from that row. A real server gets the WeChat identity for an app
        // login code by calling WeChat's OAuth service with the code; this stub makes no such
        // call.
        Map<String, Object> grant = empty(code) ? null : store.find("wechat_grants", "code", code);
        if (grant == null || Boolean.TRUE.equals(grant.get("used"))) return null;
        grant.put("used", true);
        return grant;
    }

    /** Uses a slider pass (token, session id, sig as the page handed them to the app), once, within 10 minutes. */
    private static boolean usePass(Store store, String token, String sessionId, String sig) {
        // The token, session id and sig are matched only against passes this stub put into
        // afs_passes. A real server would verify them with the slider service that issued them.
        List<Map<String, Object>> passes = store.table("afs_passes");
        for (Iterator<Map<String, Object>> it = passes.iterator(); it.hasNext(); ) {
            Map<String, Object> pass = it.next();
            if (Store.same(pass.get("token"), token)) {
                it.remove();
                return Store.same(pass.get("sessionid"), sessionId) && Store.same(pass.get("sig"), sig)
                        && now() - number(pass.get("issued_at"), 0) <= 600;
            }
        }
        return false;
    }

    private static final String CAPTCHA_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>安全验证</title></head>\n"
            + "<body style=\"font-family:sans-serif;text-align:center;padding:24px\">\n"
            + "<p>请按住滑块，拖动到最右边</p>\n"
            + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"100\" value=\"0\" style=\"width:90%\">\n"
            + "<p id=\"tip\"></p>\n"
            + "<script>\n"
            + "var slider = document.getElementById('slider');\n"
            + "slider.addEventListener('change', function () {\n"
            + "  var xhr = new XMLHttpRequest();\n"
            + "  xhr.open('POST', 'afsVerify');\n"
            + "  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
            + "  xhr.onload = function () {\n"
            + "    var r = JSON.parse(xhr.responseText);\n"
            + "    if (r.code == 1) { window.jsinterface.onVerifySuccess([r.token, r.sessionid, r.sig]); }\n"
            + "    else { document.getElementById('tip').innerText = r.msg; slider.value = 0; window.jsinterface.onVerifyError(r.msg); }\n"
            + "  };\n"
            + "  xhr.send('sessionid=%SESSION%&slide=' + slider.value);\n"
            + "});\n"
            + "</script>\n</body></html>\n";
}
