/*
 * Builds the achievement list from JSON kept in shared preferences, parsed with Gson, and pairs
 * each entry with a drawable taken from a typed array.
 */
package app.achievement.data;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.user.GetAllAchievement;

import java.util.ArrayList;
import java.util.List;

import app.util.SpUtil;

/**
 * 成就列表：用户信息带回的成就（保存在 "getAllAchievement"，顺序不变），图标按成就 id 取
 * R.array.achievement_icons（id 从 1 开始）。A new list on each call, so callers may change the
 * items.
 */
public class AchievementFactory {

    public static List<AchievementItem> getAchievements() {
        List<AchievementItem> items = new ArrayList<>();
        String json = SpUtil.getString(App.getInstance(), "getAllAchievement", "");
        // With no saved JSON the result is an empty list, and the icon array is never opened.
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        List<GetAllAchievement> achievements = new Gson().fromJson(json, new TypeToken<List<GetAllAchievement>>() {
        }.getType());
        // A null parse result also gives an empty list.
        if (achievements == null) {
            return items;
        }
        TypedArray icons = App.getInstance().getResources().obtainTypedArray(R.array.achievement_icons);
        for (GetAllAchievement achievement : achievements) {
            // Fallback icon, used when the id is not a number or is outside the array.
            int imageRes = R.drawable.img_newton;
            try {
                int id = Integer.parseInt(achievement.getAchievement_id());
                // Example: with 12 icons, id 3 takes index 2, while id 0 or id 13 keeps the
                // fallback.
                if (id >= 1 && id <= icons.length()) {
                    imageRes = icons.getResourceId(id - 1, R.drawable.img_newton);
                }
            } catch (NumberFormatException ignored) {
            }
            // A null title becomes an empty string, so name is never null.
            items.add(new AchievementItem(achievement.getTitle() == null ? "" : achievement.getTitle(), imageRes, achievement));
        }
        // The TypedArray is released once, after every entry has read its icon.
        icons.recycle();
        return items;
    }
}
