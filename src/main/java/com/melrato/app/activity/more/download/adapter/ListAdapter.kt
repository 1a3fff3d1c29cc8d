/*
 * Shows a list of LearnRes items as list_item_data_download rows in a RecyclerView, with one
 * ResItemViewHolder per row. onBindViewHolder asks the DownloadCallback whether each item is
 * downloaded and whether more can load. The shared click listener maps a tapped row back to its
 * item and hands it to the same callback. setResList only swaps the list reference, so the caller
 * must notify the adapter for the screen to change.
 */
package com.melrato.app.activity.more.download.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrato.app.R
import com.melrato.app.activity.more.download.DataDownloadModel
import com.melrato.app.bean.data_download.LearnRes

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import callback.DownloadCallback

class ListAdapter(private val activity: Activity) : RecyclerView.Adapter<ResItemViewHolder>() {
    private var listener: DownloadCallback? = null
    /**
     * Formats open_time as year, month and day with Chinese unit characters, in the default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())


    private var resList: List<LearnRes>  = ArrayList()

    /**
     * Finds the holder through the content view's tag, which onBindViewHolder sets; a view without
     * a tag is ignored. holder.position then indexes resList.
     */
    private fun onViewClick(v: View) {
        if (v.tag == null) return
        val holder = v.tag as ResItemViewHolder
        val res = resList[holder.position]
        listener?.onItemClick(res)
    }

    private val itemClickListener = View.OnClickListener { v -> onViewClick(v) }

    fun getListener(): DownloadCallback? {
        return listener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ResItemViewHolder, position: Int) {
        val res = resList[position]
        holder.setBindIndex(position)

        holder.getContentView().tag = holder
        holder.getNameView().text = res.res_name
        // open_time is in seconds, so it is scaled to milliseconds; for example, 1500 becomes
        // Date(1500000).
        holder.getDateView().text = "开放下载日期：" + dateFormat.format(Date(res.open_time * 1000L))

        // When done equals this literal, the zhizi and p views are hidden; otherwise proton is
        // shown as text. Each branch here and below sets visibility both ways because a recycled
        // holder keeps the previous row's state.
        if ("已购买" == res.done) {
            holder.getZhiziView().visibility= View.GONE
            holder.getPView().visibility= View.GONE
        }else {
            holder.getZhiziView().visibility = View.VISIBLE
            holder.getPView().visibility = View.VISIBLE
            holder.getZhiziView().text = "" + res.proton
        }

        // Rows whose open_time is still ahead hide the state area and disable the content view, so
        // taps on them do not reach itemClickListener.
        if(System.currentTimeMillis() / 1000 >= res.open_time){
            holder.getStateLayout().visibility= View.VISIBLE
            holder.getContentView().isEnabled=true
        }else {
            holder.getStateLayout().visibility= View.GONE
            holder.getContentView().isEnabled=false
        }

        // A null listener makes every == true check false, so such rows show the normal state and
        // no footer.
        if (listener?.isDownloaded(res.id) == true) {
            holder.getSucceedStateView().visibility= View.VISIBLE
            holder.getNormalStateView().visibility= View.GONE
        } else {
            holder.getSucceedStateView().visibility= View.GONE
            holder.getNormalStateView().visibility= View.VISIBLE
        }

        // The footer appears only on the last row, for example index 9 of 10 items, and only while
        // canLoadMore returns true.
        if (listener?.canLoadMore() == true && position == resList.size - 1) {
            holder.getFooterView().visibility = View.VISIBLE
        } else {
            holder.getFooterView().visibility = View.GONE
        }
        val iconRes = DataDownloadModel.getFileIconRes(res.res_name)
        holder.getFileTypeIcon().setImageResource(iconRes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.list_item_data_download,
                parent,
                false
            )
        val holder = ResItemViewHolder(itemView)
        holder.getContentView().setOnClickListener(itemClickListener)
        return holder
    }

    fun setListener(listener: DownloadCallback?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return resList.size
    }

    fun setResList(resList: List<LearnRes>) {
        this.resList = resList
    }

    /**
     * Same effect as setListener, but takes a non-null callback.
     */
    fun setDownloadCallback(callback: DownloadCallback) {
        this.listener= callback
    }
}
