/*
 * One cache record: index, name, progress, loaded flag and int-keyed extras.
 */
package app.skilltree.cache;

import android.util.SparseArray;

public class CacheEntry {

    public int id;//条目序号
    public String name;//条目名
    public int progress;//当前条目对应的进度
    public boolean loaded;//是否已录入数据
    public SparseArray<Object> extras = new SparseArray<>();//其他数据
}
