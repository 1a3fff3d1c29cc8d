package callback

import com.melrato.app.bean.data_download.LearnRes

/**
 * What the resource list asks its host: a tapped item, whether an item's file is already
 * downloaded, and whether more pages can load (the list then shows its footer).
 */
interface DownloadCallback {
    fun onItemClick(res: LearnRes)

    fun isDownloaded(id: Int): Boolean

    fun canLoadMore(): Boolean
}
