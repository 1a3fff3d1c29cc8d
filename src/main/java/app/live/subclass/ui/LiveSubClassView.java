package app.live.subclass.ui;

import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;

import java.util.List;

/**
 *
 * 直播课选择界面
 */

public interface LiveSubClassView {

    /**
     * 获取当前的课程列表
     * @return 课程列表
     */
    List<LiveSubClassLight> getSubClasses();

    /**
     * 设置课程状态
     * @param index 索引
     * @param light 直播课详情
     */
    void setSubClassAt(int index, LiveSubClassLight light);

    /**
     * 进行 UI 更新
     * @param classInfo 个人课程信息
     */
    void showClassInfo(LiveClassInfo classInfo);

    /**
     * 设置加载状态
     * @param isLoading true，正在加载，否则加载完成
     */
    void setLoading(boolean isLoading);

    /**
     *  设置空状态
     * @param isEmpty true，表示当前处于空数据状态
     */
    void setEmpty(boolean isEmpty);

    /**
     * 重置 所有的选项为初始状态
     */
    void reset();
}
