/*
 * Holds the views of one list_item_data_download row, each found once by id when the holder is
 * created, so binding does not search the view tree again. ListAdapter reads them through the
 * getters and records the bound index with setBindIndex.
 */
package com.melrato.app.activity.more.download.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.coorchice.library.SuperTextView
import com.melrato.app.R

class ResItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each property has a non-null type, so a layout missing any of these ids throws an exception
     * while the holder is constructed.
     */
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    /**
     * Despite its tv_ prefix, tv_state is a LinearLayout, which ListAdapter shows or hides as a
     * whole depending on open time.
     */
    private val stateLayout: LinearLayout = itemView.findViewById(R.id.tv_state)
    private val normalStateView: SuperTextView = itemView.findViewById(R.id.tv_state_nor)
    private val succeedStateView: SuperTextView = itemView.findViewById(R.id.tv_state_succeed)
    private val dateView: TextView = itemView.findViewById(R.id.tv_date)
    private val zhiziView: TextView = itemView.findViewById(R.id.tv_zhizi)
    private val pView: View = itemView.findViewById(R.id.tv_p)
    private val footerView: TextView = itemView.findViewById(R.id.tv_footer)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    /**
     * ListAdapter sets both this view's tag, which holds the holder, and the shared click
     * listener.
     */
    private val contentView: View = itemView.findViewById(R.id.content)
    private val fileTypeIcon: ImageView = itemView.findViewById(R.id.iv_file_type)
    /**
     * 当前View对应的position
     */
    var bindPosition = 0

    fun getContentView(): View {
        return contentView
    }

    fun getProgressBar(): ProgressBar {
        return progressBar
    }

    fun getDateView(): TextView {
        return dateView
    }

    fun getFooterView(): TextView {
        return footerView
    }
    fun getNameView(): TextView {
        return nameView
    }
    fun getPView(): View {
        return pView
    }

    fun getStateLayout():LinearLayout{
        return stateLayout
    }

    fun getNormalStateView(): SuperTextView{
        return normalStateView
    }

     fun getSucceedStateView(): SuperTextView{
        return succeedStateView
     }

    fun getZhiziView():TextView{
        return zhiziView
    }

    fun getFileTypeIcon(): ImageView{
        return fileTypeIcon
    }


    /**
     * 设置当前View对应的position
     */
    fun setBindIndex(position: Int) {
        // Called from onBindViewHolder on every bind, so the value follows the holder as it is
        // recycled between positions.
        bindPosition = position
    }
}
