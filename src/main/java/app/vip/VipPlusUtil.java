/*
 * Decides whether a per-subject VipPlus entry is active now and picks its badge icon.
 * isVipPlusActive parses the list stored as JSON under PrefKeys.KEY_VIP_PLUS on every call and
 * records the matching active entry in currentVipPlus, which getCurrentVipPlus returns.
 */
package app.vip;

import android.text.TextUtils;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.user.UserInfo;

import app.config.PrefKeys;
import app.subject.SubjectRepository;
import app.util.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VipPlusUtil {
    /**
     * Indexes 0 to 4 hold the active icons for PHY, BIO, CHEM, MATH and J_PHY; each gray version
     * sits five places later.
     */
    public static final int[] VIP_PLUS_ICONS = {
            R.drawable.icon_vip_plus_phy,
            R.drawable.icon_vip_plus_bio,
            R.drawable.icon_vip_plus_chem,
            R.drawable.icon_vip_plus_math,
            R.drawable.icon_vip_plus_j_phy,
            R.drawable.icon_vip_plus_phy_gray,
            R.drawable.icon_vip_plus_bio_gray,
            R.drawable.icon_vip_plus_chem_gray,
            R.drawable.icon_vip_plus_math_gray,
            R.drawable.icon_vip_plus_j_phy_gray,
    };
    /**
     * Set only when isVipPlusActive finds a match and never cleared on false, so it can still hold
     * an entry from an earlier check.
     */
    public static UserInfo.VipPlus currentVipPlus;

    public static UserInfo.VipPlus getCurrentVipPlus() {
        return currentVipPlus;
    }

    public static boolean isVipPlusForCurrentSubject() {
        String subject = SubjectRepository.getCurrentSubject().getSubject();
        return isVipPlusActive(subject);
    }

    public static int getVipPlusIcon(String subject, boolean activated) {

        // For example "CHEM" with activated false gives index 7; an unrecognised or null subject
        // gives 0, which is no drawable.
        return "PHY".equals(subject) ?
                (activated ? VIP_PLUS_ICONS[0] : VIP_PLUS_ICONS[5]) : "BIO".equals
                (subject) ? (activated ? VIP_PLUS_ICONS[1] : VIP_PLUS_ICONS[6]) : "CHEM"
                .equals(subject) ? (activated ? VIP_PLUS_ICONS[2]: VIP_PLUS_ICONS[7] ) : "MATH".equals
                (subject) ? (activated ? VIP_PLUS_ICONS[3]: VIP_PLUS_ICONS[8]) : "J_PHY".equals
                (subject) ? (activated ? VIP_PLUS_ICONS[4]: VIP_PLUS_ICONS[9]) : 0;
    }

    public static boolean isVipPlusActive(String subject) {
        try {
            String vipPlusJson = SpUtil.getString(App.getInstance(), PrefKeys.KEY_VIP_PLUS, "");
            if (!TextUtils.isEmpty(vipPlusJson)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<UserInfo.VipPlus>>() {
                }.getType();
                List<UserInfo.VipPlus> vipPluses = gson.fromJson(vipPlusJson, type);
                for (UserInfo.VipPlus item : vipPluses) {
                    if (item.subject.equals(subject)) {
                        // Times compare in seconds with both ends inclusive: with begin_at 100 and
                        // end_at 200, now 200 still counts as active.
                        long now = System.currentTimeMillis() / 1000L;
                        if (now >= item.begin_at && now <= item.end_at) {
                            currentVipPlus = item;
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or an entry with a null subject throws and ends in false.
            e.printStackTrace();
        }
        return false;
    }
}
