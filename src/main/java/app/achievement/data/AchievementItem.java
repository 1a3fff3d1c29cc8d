/*
 * Holds an achievement's display name and icon resource together with the server record they came
 * from.
 */
package app.achievement.data;

import com.melrato.app.bean.user.GetAllAchievement;

/**
 * 一项成就：名称、图标，以及服务器返回的完成情况（detail，可为空）。
 */
public class AchievementItem {

    public String name;
    public int imageRes;
    public GetAllAchievement detail;

    public AchievementItem(String name, int imageRes, GetAllAchievement detail) {
        this.name = name;
        this.imageRes = imageRes;
        this.detail = detail;
    }
}
