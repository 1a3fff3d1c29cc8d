/*
 * Supplies a ViewPager2 with one ArticleListFragment for each article type. The type list is held
 * by an AsyncListDiffer, which works out the changes between submitted lists and tells this
 * adapter about them. Item ids are the type ids, so getItemId and containsItem let
 * FragmentStateAdapter keep a page's fragment while its type stays in the list. Each fragment this
 * adapter creates is also cached by type id so that getFragment can return it.
 */
package com.melrato.app.adapter.subject;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melrato.app.activity.more.ArticleListFragment;
import com.melrato.app.bean.class_center.ArticleTypeResponse;

import java.util.List;

public class TabMorePagerAdapter extends FragmentStateAdapter {
    private final AsyncListDiffer<ArticleTypeResponse.Data> differ;
    /**
     * Keyed by article type id. A fragment created again for the same id replaces the old entry,
     * and this class never removes entries.
     */
    private final SparseArray<ArticleListFragment> fragmentsByTypeId = new SparseArray<>();

    public TabMorePagerAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lifecycle) {
        super(fm, lifecycle);
        // Both callbacks use equals, so an item counts as the same and unchanged only when equals
        // holds.
        differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<ArticleTypeResponse.Data>() {
            @Override
            public boolean areItemsTheSame(@NonNull ArticleTypeResponse.Data oldItem, @NonNull ArticleTypeResponse.Data newItem) {
                return oldItem.equals(newItem);
            }
    
            @Override
            public boolean areContentsTheSame(@NonNull ArticleTypeResponse.Data oldItem, @NonNull ArticleTypeResponse.Data newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    /**
     * 提交新的数据列表
     *
     * @param types 文章类型列表
     */
    public void submitTypes(List<ArticleTypeResponse.Data> types) {
        // The list is applied asynchronously, so getItemCount and the current list change only
        // once the diff has finished. Use submitTypesWithCallback to run code after that point.
        differ.submitList(types);
    }

    /**
     * 提交新的数据列表，并在数据更新后执行回调
     *
     * @param types    文章类型列表
     * @param callback 回调函数
     */
    public void submitTypesWithCallback(List<ArticleTypeResponse.Data> types, Runnable callback) {
        differ.submitList(types, callback);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ArticleTypeResponse.Data data = differ.getCurrentList().get(position);
        // 根据 ID 创建 ArticleListFragment 实例并按 ID 缓存
        ArticleListFragment fragment = ArticleListFragment.newInstance(data.getId());
        // Caching here is what lets getFragment find the page for a type id.
        fragmentsByTypeId.put(data.getId(), fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is widened from the int type id. It must agree with containsItem so that the
        // pager can match fragments to items.
        return differ.getCurrentList().get(position).getId();
    }

    @Override
    public boolean containsItem(long itemId) {
        // A linear scan over the current list, returning true when any type id equals itemId.
        for (ArticleTypeResponse.Data data : differ.getCurrentList()) {
            if (data.getId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取指定文章类型 ID 对应的 ArticleListFragment 实例
     *
     * @param typeId 文章类型 ID
     * @return 该 ID 对应的 ArticleListFragment 实例，未创建时为 null
     */
    public ArticleListFragment getFragment(int typeId) {
        // Returns null when no fragment has been created for this id.
        return fragmentsByTypeId.get(typeId);
    }
}
