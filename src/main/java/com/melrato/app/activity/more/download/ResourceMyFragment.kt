/*
 * Shows a paged, pull-to-refresh list of learning resources and downloads a chosen resource to
 * local storage with a progress dialog. The list comes from DataDownloadModel: index picks either
 * the general resource list or the user's own list, and the two observers feed
 * showDataListResponse or showMyResResponse. Each response is checked against the files already in
 * the resource directories to fill downloadedMap, which the adapter reads through adapterCallback.
 * A click goes to login, a cost confirmation or a download request; handleDownloadRequest then
 * picks a storage directory, checks the storage permission and starts a FileDownloader task whose
 * listener drives the dialog and marks the finished item. onCreateView must run before
 * onViewCreated, because observeViewModel needs the model and the views set up there.
 */
package com.melrato.app.activity.more.download

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.login2.LoginActivity2
import com.melrato.app.activity.more.download.adapter.ListAdapter
import com.melrato.app.bean.data_download.DataListResponse
import com.melrato.app.bean.data_download.LearnRes
import com.melrato.app.bean.data_download.MyResData
import com.melrato.app.bean.data_download.MyResResponse
import app.download.FileUtil
import app.util.LoadMoreHelper
import com.melrato.app.util.StorageUtil
import com.melrato.app.widget.dialog.PermissionDialog
import com.melrato.libbase.base.BaseFragment
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.scwang.smartrefresh.layout.api.RefreshLayout
import callback.DownloadCallback
import java.io.File

/**
 * Paging state is shared: currentPage is set by the refresh listeners and can be overwritten by
 * showDataListResponse, and learnList is what the adapter shows.
 */
class ResourceMyFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var loadMoreHelper: LoadMoreHelper
    private lateinit var listAdapter: ListAdapter
    private var currentPage: Int = 1
    private var totalPage = 0
    private var learnList: MutableList<LearnRes> = ArrayList()
    /**
     * Keyed by resource id; true means a file with the resource's res_name was found locally.
     * Entries are only added or updated, so ids from earlier pages stay in the map.
     */
    private val downloadedMap: MutableMap<Int, Boolean> = LinkedHashMap()

    lateinit var dataDownloadModel: DataDownloadModel

    /**
     * Chooses which list loadPage requests: 0 for loadResList, 1 for loadMyResList; any other
     * value loads nothing.
     */
    private var index = 0
    private var progressDialog: ProgressDialog? = null
    private var downloadPath: String? = null
    /**
     * -1 means no download is running; the cancel button and both end callbacks depend on this
     * value.
     */
    private var downloadTaskId = -1
    private val protonUrlMarker: String = "proton not enough"
    private val notPurchasedText: String = "未购买"

    /**
     * Passed to the adapter so it can read click handling, downloaded state and load-more state
     * from this fragment without holding the fragment's data.
     */
    val adapterCallback: DownloadCallback = object : DownloadCallback {
        override fun onItemClick(res: LearnRes) {
            onResourceItemClick(res)
        }

        override fun isDownloaded(id: Int): Boolean {
            return downloadedMap[id] ?: false
        }

        override fun canLoadMore(): Boolean {
            return loadMoreHelper.canLoadMore()
        }
    }

    /**
     * Every callback uses progressDialog, which initViews creates before any download can start.
     */
    private val downloadListener: FileDownloadSampleListener = object : FileDownloadSampleListener() {
        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            super.pending(task, soFarBytes, totalBytes)
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            super.progress(task, soFarBytes, totalBytes)
            // The task reports bytes and the dialog's max is 100, so the result is a percentage:
            // 512 of 2048 bytes gives 0.25 * 100 = 25.
            progressDialog!!.progress = (soFarBytes.toFloat() / totalBytes * 100).toInt()
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            super.error(task, e)
            progressDialog!!.dismiss()
            App.getInstance().showToast("下载失败")
            // Cleared so the cancel button no longer tries to pause a finished task.
            downloadTaskId = -1
        }

        override fun completed(task: BaseDownloadTask?) {
            super.completed(task)
            progressDialog!!.dismiss()
            App.getInstance().showToast("资料下载完成")
            // The saved file's name is compared with res_name to find the row to mark as
            // downloaded.
            val file = File(downloadPath)
            var i = 0
            val size = learnList.size
            while (i < size) {
                if (file.name == learnList[i].res_name) {
                    downloadedMap.set(learnList[i].id, true)
                    listAdapter.notifyItemChanged(i)
                    // Only the first item with that name is marked, and only its row is redrawn
                    // instead of the whole list.
                    break
                }
                i++
            }
            downloadTaskId = -1
        }
    }

    /**
     * With a removable card the user chooses the location in a dialog; without one the first
     * resource directory is used directly. In both cases the name must pass isInsideDir before the
     * path is built.
     */
    private fun chooseStorageAndDownload(url: String, fileName: String) {
        val activity = activity ?: return
        val storageUtil = StorageUtil(activity)
        val isDevice = storageUtil.hasSdCard()
        val paths = FileUtil.getResourceDirs(activity)
        // Index 0 of getResourceDirs is the phone storage directory and index 1 the card
        // directory, the same order listDownloadedFiles relies on.
        val internalPath = paths[0]
        if (isDevice) {
            MaterialDialog.Builder(activity)
                .title("请选择资料保存位置")
                .items("手机存储", "外置存储卡")
                .itemsCallback { dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence? ->
                    dialog.dismiss()
                    val dir = if (position == 0) {
                        internalPath
                    } else {
                        // The directory list is read again when the card is chosen, and its second
                        // entry is used.
                        val externalPaths = FileUtil.getResourceDirs(getContext())
                        externalPaths[1]
                    }
                    if (!isInsideDir(dir, fileName)) {
                        App.getInstance().showToast("下载失败")
                        return@itemsCallback
                    }
                    val path = dir + File.separator + fileName
                    checkPermissionAndDownload(fileName, url, path)
                }.show()
        } else {
            if (!isInsideDir(internalPath, fileName)) {
                App.getInstance().showToast("下载失败")
                return
            }
            checkPermissionAndDownload(fileName, url, internalPath + File.separator + fileName)
        }
    }

    /**
     * Both paths are made canonical, so "." and ".." segments are resolved before comparing. For
     * dir "/a/b", the name "c.pdf" gives "/a/b/c.pdf" and passes, while "../c.pdf" resolves to
     * "/a/c.pdf" and fails. A name that is empty after removing "*" resolves to dir itself, which
     * fails because the base separator is appended.
     */
    private fun isInsideDir(dir: String, fileName: String): Boolean {
        val base = File(dir).canonicalFile
        // "*" is removed with the same replace call startDownload uses, so the check covers the
        // exact file that will be written: "x*.pdf" becomes "x.pdf".
        val target = File(dir + File.separator + fileName.replace("*", "", false)).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    private fun startDownload(message: String, url: String, filePath: String) {
        // A file already at the path is not downloaded again; only a toast is shown.
        if (FileUtil.fileExists(filePath.replace("*", "", false))) {
            App.getInstance().showToast("资料已下载")
        } else {
            // Without the dialog that initViews creates, no download is started.
            val dialog = progressDialog ?: return
            dialog.setMessage(message)

            // The "*" is stripped here as in the existence check above, so both use the same
            // path.
            val realPath = filePath.replace("*", "", false)
            // The returned id is kept for the cancel button, and the listener receives up to 100
            // progress callbacks for the task.
            downloadTaskId = FileDownloader.getImpl().create(url)
                .addHeader("Referer", "https://www.app.example/")
                .setPath(realPath)
                .setCallbackProgressTimes(100)
                .setListener(downloadListener)
                .start()
            // Saved for the completed callback, which matches the file name against the list, and
            // for clearing the task on cancel.
            downloadPath = realPath
            dialog.show()
            dialog.progress = 0
        }
    }

    /**
     * The message passed in is the file name, shown as the progress dialog's text.
     */
    private fun checkPermissionAndDownload(message: String, url: String, filePath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //androidq无需内存权限
            startDownload(message, url, filePath)
        } else {
            // Below Android Q, WRITE_EXTERNAL_STORAGE is requested, with a reason dialog first and
            // a settings dialog once the request is forwarded there.
            com.permissionx.guolindev.PermissionX.init(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).explainReasonBeforeRequest()
                .onExplainRequestReason { rejectDialog: ExplainScope, permissions: MutableList<String> ->
                    val permissionDialog = PermissionDialog(getContext()!!, "权限申请", permissions)

                    permissionDialog.run {
                        show()
                        setNegativeText("取消").setPositiveText("好的")
                            .setPositiveClickListener { dismiss() }

                        if (permissions.size != 0) {
                            setMessage(getString(R.string.permission_storage_datum))
                        }

                        rejectDialog.showRequestReasonDialog(this)
                    }
                }.onForwardToSettings { rejectDialog: ForwardScope, permissions: MutableList<String> ->
                    val permissionDialog = PermissionDialog(getContext()!!, "权限申请", permissions)
                    permissionDialog.run {
                        show()
                        setNegativeText("取消").setPositiveText("设置")
                            .setPositiveClickListener { dismiss() }

                        if (permissions.size != 0) {
                            setMessage(getString(R.string.permission_storage_datum))
                        }
                        rejectDialog.showForwardToSettingsDialog(permissionDialog)
                    }
                }.request { allGranted: Boolean, grantedList: MutableList<String?>?, deniedList: MutableList<String?>? ->
                    if (allGranted) {
                        startDownload(message, url, filePath)
                    }
                }
        }
    }

    /**
     * Scans every resource directory, skipping names ending in ".temp". A directory that cannot be
     * listed, where listFiles returns null, adds nothing.
     */
    private fun listDownloadedFiles(): List<DataDownloadedAty.DownloadedItem> {
        val downloadedItems: MutableList<DataDownloadedAty.DownloadedItem> = ArrayList()
        val paths = FileUtil.getResourceDirs(getContext())
        for (i in paths.indices) {
            val path = paths[i]
            File(path).listFiles()?.let {
                for (file in it) {
                    if (!file.name.endsWith(".temp")) {
                        downloadedItems.add(DataDownloadedAty.DownloadedItem().also {
                            item ->
                            item.file = file
                            item.name = file.name
                            // 1 marks files found in the second directory
                            item.kind = if (i == 1) 1 else 0
                        })
                    }
                }
            }
        }
        return downloadedItems
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showMyResResponse(response: MyResResponse) {
        // Read before the loop so the directories are scanned once per response instead of once
        // per item.
        val downloadedFiles = listDownloadedFiles()
        // A missing data object or list is treated as an empty page, so the !! calls below cannot
        // fail on a null list.
        val data = response.data ?: MyResData(0, null)
        data.list ?: run { data.setList(ArrayList()) }
        loadMoreHelper.isLoading = false
        // This list reads total from the response and keeps currentPage from the listeners, unlike
        // showDataListResponse, which takes both page values from the response.
        totalPage = data.total
        val list = dataDownloadModel.convertMyResList(data.list!!)

        // On the first page the contents are cleared in place, so the adapter keeps the same list
        // object.
        if (currentPage == 1) {
            learnList.clear()
            learnList.addAll(list)
        } else {
            learnList.addAll(list)
        }

        // Matching is by file name only, across both directories, so a file saved under the same
        // name in either place marks the item as downloaded.
        data.list!!.forEach { learnRes ->
            downloadedMap[learnRes.id] = false
            downloadedFiles.forEach {
                if (it.name == learnRes.res_name) {
                    downloadedMap[learnRes.id] = true
                }
            }
        }

        // This list has no page count to compare, so an empty page is what stops further load-more
        // requests.
        if (data.list!!.isEmpty()) {
            loadMoreHelper.setNoMore(true)
            refreshLayout.setEnableAutoLoadMore(false)
        }

        listAdapter.setResList(learnList)
        listAdapter.notifyDataSetChanged()
        if (learnList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showDataListResponse(dataListResponse: DataListResponse) {
        val downloadedFiles = listDownloadedFiles()
        loadMoreHelper.isLoading = false
        totalPage = dataListResponse.totalPage
        currentPage = dataListResponse.currentPage
        val list = dataDownloadModel.convertResList(dataListResponse.reslist)
        // Here page 1 replaces the list object itself, which setResList passes on to the adapter
        // below.
        if (currentPage == 1) {
            learnList = list
        } else if (currentPage > 1) {
            learnList.addAll(list)
        }

        dataListResponse.reslist.forEach {
            downloadedMap[it.id] = false
            downloadedFiles.forEach { file ->
                if (file.name == it.res_name) {
                    downloadedMap[it.id] = true
                }
            }
        }
        // Load-more stops on the last page: with totalPage 3, a response for page 3 turns it off.
        // With totalPage 0 it is never turned off here.
        if (totalPage > 0 && totalPage == currentPage) {
            //没有更多数据
            loadMoreHelper.setNoMore(true)
            refreshLayout.setEnableAutoLoadMore(false)
        }
        listAdapter.setResList(learnList)
        listAdapter.notifyDataSetChanged()
        if (learnList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Handles the bundles observed from getDownloadRequestData.
     */
    private fun handleDownloadRequest(bundle: Bundle) {
        val id = bundle.getInt("id")
        val proton = bundle.getInt("needProton")
        val url = bundle.getString("url")
        val fileName = bundle.getString("fileName")
        // TextUtils.isEmpty is true for null as well as "", so a missing url stops here.
        if (TextUtils.isEmpty(url)) {
            App.getInstance().showToast("下载链接为空")
            return
        }
        // A url equal to protonUrlMarker is not a link; the recharge flow starts instead of a
        // download.
        if (protonUrlMarker == url) {
            goToRecharge(proton)
            return
        }
        // The matching item whose done text equals notPurchasedText is switched to the purchased
        // text so its row no longer shows the unpaid state.
        for (res in learnList) {
            if (id == res.id && notPurchasedText == res.done) {
                res.done = "已购买"
                listAdapter.notifyDataSetChanged()
            }
        }
        // fileName can still be null; this check also gives the call below non-null types.
        if (url == null || fileName == null) return
        chooseStorageAndDownload(url, fileName)
    }

    private fun loadPage(page: Int) {
        // A first-page load re-enables load-more that an earlier last page may have turned off.
        if (page == 1) {
            loadMoreHelper.setNoMore(false)
            refreshLayout.setEnableAutoLoadMore(true)
        }
        //当前列表请求
        when (index) {
            0 -> dataDownloadModel.loadResList(page)
            1 -> dataDownloadModel.loadMyResList(page)
        }
    }

    private fun goToRecharge(proton: Int) {
        val activity = activity ?: return
        dataDownloadModel.startRecharge(activity, proton)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun observeViewModel() {
        // All observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered again with the next view.
        val reslistData = dataDownloadModel.getResListData()
        reslistData.observe(viewLifecycleOwner) { dataListResponse ->
            refreshLayout.finishRefresh()
            // finishLoadMore is only needed when the request came from the load-more listener,
            // which moves currentPage past 1.
            if (currentPage > 1) {
                //加载更多的情况
                refreshLayout.finishLoadMore()
            }
            showDataListResponse(dataListResponse)
        }

        dataDownloadModel.getDownloadRequestData().observe(viewLifecycleOwner) { bundle ->
            handleDownloadRequest(bundle)
        }

        dataDownloadModel.getMyResData().observe(viewLifecycleOwner) { learnResList ->
            refreshLayout.finishRefresh()
            if (currentPage > 1) {
                //加载更多的情况
                refreshLayout.finishLoadMore()
            }
            // A null result still ends the refresh animations above but leaves the list unchanged.
            learnResList ?: return@observe
            showMyResResponse(learnResList)
        }

        // The first load is started only after all observers are registered, so its result has a
        // receiver.
        loadPage(currentPage)
    }

    fun initRefreshLayout(view: View) {
        refreshLayout = view.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        refreshLayout.setEnableRefresh(true) // 是否启用下拉刷新
        refreshLayout.setEnableLoadMore(true) // 是否启用上拉加载
        refreshLayout.setEnableOverScrollBounce(false) // 是否启用越界回弹
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false) // 是否在列表不满一页时候开启上拉加载功能

        //刷新监听
        refreshLayout.setOnRefreshListener {
            //刷新
            currentPage = 1
            // A refresh always goes back to page 1, and loadPage then turns load-more back on.
            loadPage(currentPage)
        }

        //加载更多监听
        refreshLayout.setOnLoadMoreListener {
            //加载更多
            loadPage(++currentPage)
        }
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        emptyView = view.findViewById(R.id.empty_view)
        // Created before the adapter gets adapterCallback, because canLoadMore reads
        // loadMoreHelper.
        loadMoreHelper = LoadMoreHelper()
        listAdapter = ListAdapter(activity!!)
        recyclerView.adapter = listAdapter
        listAdapter.setDownloadCallback(adapterCallback)

        progressDialog = ProgressDialog(activity!!).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCanceledOnTouchOutside(false)
            // Matches the percentage computed in the progress callback.
            max = 100
            setTitle("资料下载")
            setButton(DialogInterface.BUTTON_POSITIVE, "取消下载") { dialog, which ->
                if (downloadTaskId != -1) {
                    FileDownloader.getImpl().pause(downloadTaskId)
                    // The task is paused first and then cleared by its id and path, before the
                    // toast is shown.
                    FileDownloader.getImpl().clear(downloadTaskId, downloadPath)
                    App.getInstance().showToastWithDuration("已取消下载", Toast.LENGTH_SHORT)
                }
                this.dismiss()
            }
        }

        initRefreshLayout(view)
    }

    fun onResourceItemClick(res: LearnRes) {
        val activity = activity ?: return
        // Users who are not logged in are sent to the login screen and nothing is requested.
        if (!App.getInstance().isLoggedIn()) {
            LoginActivity2.start(activity)
        } else if (res.proton > 0 && "未购买" == res.done) {
            MaterialDialog.Builder(activity)
                .content(String.format("下载资料需花费%d个质子，是否继续", res.proton))
                .negativeText("取消")
                .positiveText("下载")
                .onPositive { dialog1: MaterialDialog, which: DialogAction ->
                    dialog1.dismiss()
                    dataDownloadModel.requestDownload(res.id, res.proton, res.res_name)
                }.show()
        } else {
            // Free or already purchased resources are requested without a dialog.
            dataDownloadModel.requestDownload(res.id, res.proton, res.res_name)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(index: Int): ResourceMyFragment {
            val fragment = ResourceMyFragment()
            val bundle = Bundle()
            // Read back in onCreateView; when arguments are missing, index keeps 0.
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.run {
            index = getInt("index", 0)
        }

        val view = inflater.inflate(R.layout.learn_resoure, container, false)
        initViews(view)
        // Assigned here and used by observeViewModel, which runs later from onViewCreated.
        dataDownloadModel = ViewModelProviders.of(this).get(DataDownloadModel::class.java)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressDialog?.run {
            // A dialog still showing is dismissed so it does not stay on screen after the
            // fragment's view is gone.
            if (isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

}
