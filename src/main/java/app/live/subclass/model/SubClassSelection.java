package app.live.subclass.model;

import com.melrato.app.bean.live.new_api.LiveSubClassLight;

import java.io.Serializable;

/**
 *
 * 课程选择结果
 */

public class SubClassSelection implements Serializable {
    /**
     * 选中的直播课
     */
    public LiveSubClassLight subClass;

    /**
     * 选中的分类
     */
    public String parentSubject;

    /**
     * 选中的课程索引
     */
    public int subIndex;

    /**
     * 选中的直播课的分类下的数量
     */
    public int parentCount;
}
