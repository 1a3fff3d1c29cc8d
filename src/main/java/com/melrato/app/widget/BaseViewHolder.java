/*
 * RecyclerView holder base in which each hook passes through a chain of alias methods to an empty
 * end method. findViews leads to initViews and then initView, bind leads to bindData and then
 * onBind, and dispatchClick and handleClick lead to onItemClick and then the listener. A subclass
 * may override any link in a chain, but overriding an earlier link without calling super skips the
 * later ones. All three setters replace the one stored listener.
 */
package com.melrato.app.widget;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的基础 ViewHolder：构造时查找子 View，绑定数据，并把条目点击交给 {@link ViewHolderClickListener}。
 * 子类各自用了几套方法名（findViews / initViews / initView，bind / bindData / onBind，
 * onItemClick / dispatchClick / handleClick），这里依次转发，子类重写其中任意一个即可。
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public ViewHolderClickListener clickListener;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        // findViews runs inside this constructor, before the subclass's field initializers and
        // constructor body. Views stored in subclass fields that have initializers are overwritten
        // afterwards, and values the subclass constructor stores are not yet set.
        findViews();
    }

    /**
     * 查找子 View，构造时调用
     */
    public void findViews() {
        initViews();
    }

    public void initViews() {
        initView();
    }

    public void initView() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int id) {
        // The cast is unchecked, so a wrong V throws ClassCastException where the result is
        // assigned. An id that is not found gives null.
        return (V) itemView.findViewById(id);
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return findView(id);
    }

    /**
     * 绑定数据，adapter 的 onBindViewHolder 中调用
     */
    public void bind(T item) {
        bindData(item);
    }

    public void bindData(T item) {
        onBind(item);
    }

    public void onBind(T item) {
    }

    public void setClickListener(ViewHolderClickListener listener) {
        this.clickListener = listener;
    }

    public void setListener(ViewHolderClickListener listener) {
        setClickListener(listener);
    }

    public void setOnItemClickListener(ViewHolderClickListener listener) {
        setClickListener(listener);
    }

    /**
     * 把点击交给 listener；没有设置 listener 时忽略
     */
    public void onItemClick(int position, View view) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onItemClick(position, view);
        }
    }

    public void dispatchClick(int position, View view) {
        onItemClick(position, view);
    }

    public void handleClick(int position, View view) {
        onItemClick(position, view);
    }

    public interface ViewHolderClickListener {
        void onItemClick(int position, View view);
    }
}
