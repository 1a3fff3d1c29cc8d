/*
 * Holds entries of the in-class live course list other than course cards; TitleItem carries one
 * heading string.
 */
package base.core.app.router.live;

/**
 * 课内直播课列表中除课程卡片以外的条目
 */
public class KeneiLiveItems {

    /**
     * 一组课程上方的小标题
     */
    public static class TitleItem {
        public String title;

        public TitleItem(String title) {
            this.title = title;
        }
    }
}
