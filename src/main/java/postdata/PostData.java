package postdata;

import java.io.Serializable;

/**
 * 论坛提问页的参数：channelId 为学科频道，problemId 为题目 id，labels 为标签文本，childId 为知识点 id。
 */
public class PostData implements Serializable {

    public int channelId;
    public String problemId;
    public String labels;
    public int childId;
}
