/*
 * Shows a paged list of downloadable materials, marks the ones already on disk and downloads a
 * chosen one. Pages come from DataDownloadModel through one LiveData stream and are merged into
 * mItems; doneMap records, by item id, whether a local file has the same name. A row click can ask
 * for purchase confirmation, then asks the model for a download URL. That reply comes back on a
 * second LiveData stream and leads to storage selection, the storage permission request and
 * finally a FileDownloader task. The field savePath ties that task to the cancel button and the
 * completion handler, and downloadId is the handle those and onDestroy use.
 */
package com.melrato.app.activity.more.download;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.bean.data_download.DataListResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.TitleBar;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import app.download.FileUtil;
import app.ui.address.PermissionRationaleDialog;
import app.util.LoadMoreHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 资料下载列表
 */
public class DataDownloadListAty extends BaseActivity {

    /**
     * Compared with an item's done value to decide whether a purchase confirmation is shown on
     * click and whether the item flips to "已购买" once a download URL arrives.
     */
    public static final String NOT_PURCHASED_STATE = "未购买";

    // 质子不足时的自定义错误标识
    private static final String PROTON_NOT_ENOUGH_ERROR = "proton not enough";

    private RecyclerView recyclerView;

    private TitleBar titleBar;

    private LoadMoreHelper loadMoreHelper; // 分页组件

    private DataDownloadAdapter adapter;

    /**
     * Answers page requests through getListLiveData and download URL requests through
     * getBundleLiveData, both observed in onCreate.
     */
    private DataDownloadModel model;

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, DataDownloadListAty.class);
        activity.startActivity(intent);
    }

    /**
     * Used only in onBindViewHolder to format each item's open date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Incremented by the load-more callback before a request, then overwritten with the page
     * number the response reports.
     */
    private int page = 1; // 当前加载第几页

    /**
     * Stays 0 until the first response arrives; the no-more flag is set only when this is positive
     * and equals the current page.
     */
    private int totalPage = 0;  // 总页数

    /**
     * The adapter reads this list directly, so it must change only together with a notify call.
     */
    private List<DataListResponse.Item> mItems = new ArrayList<>(); // 列表数据集合

    // 里面id为key，是否已下载doneMap
    private HashMap<Integer, Boolean> doneMap = new HashMap<>();

    // 下载ID
    private int downloadId = -1;

    //下载进度框
    private ProgressDialog dialog;

    // 下载路径
    private String savePath;

    /**
     * The local file snapshot is taken once here, so files downloaded later are marked only by the
     * completed listener.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        // 先查询已经下载的文件
        final List<DataDownloadedAty.DownloadedFile> localFiles = getLocalDownloads();

        // Must run before the observers are registered, because their callbacks use loadMoreHelper
        // and adapter.
        initViews();

        model = ViewModelProviders.of(this).get(DataDownloadModel.class);
        model.getListLiveData().observe(this, new Observer<DataListResponse>() {
            @Override
            public void onChanged(@Nullable DataListResponse response) {
                // Clears the flag set by the load-more callback so the next scroll can request
                // another page.
                loadMoreHelper.setLoading(false);

                totalPage = response.getTotalPage();

                page = response.getCurrentPage();
                // Page 1 replaces the list and later pages are appended; with 3 pages, replies for
                // pages 1, 2 and 3 give one list of all three.
                if (page == 1) {
                    mItems = response.getReslist();
                } else if (page > 1) {
                    mItems.addAll(response.getReslist());
                }
                // 生成已下载Map，首先把每项数据的key都默认为false（未下载）
                for (DataListResponse.Item item : response.getReslist()) {
                    // Each id defaults to false and becomes true when any local file, from either
                    // storage directory, has a name equal to res_name; only the name is compared.
                    doneMap.put(item.getId(), false);
                    for (DataDownloadedAty.DownloadedFile localFile : localFiles) {
                        if (localFile.fileName.equals(item.getRes_name())) {
                            doneMap.put(item.getId(), true); // 已下载Map的标识设为true
                        }
                    }
                }


                // For example, with totalPage 3 the reply for page 3 stops further loading and
                // lets the last row show its footer.
                if (totalPage > 0 && totalPage == page) {
                    loadMoreHelper.setNoMore(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        model.getBundleLiveData().observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(@Nullable Bundle bundle) {
                // Keys written by the model; needProton is read so the shortage dialog can show
                // the cost.
                final int id = bundle.getInt("id");
                final String fileName = bundle.getString("fileName");
                final String url = bundle.getString("url");
                final int proton = bundle.getInt("needProton");

                // An empty URL means failure, the error marker means too few protons, and anything
                // else is treated as a real download URL.
                if (TextUtils.isEmpty(url)) {
                    App.getInstance().showToast("下载链接为空");
                } else if (PROTON_NOT_ENOUGH_ERROR.equals(url)) {
                    showProtonDialog(proton);
                } else {
                    // 获取到了数据下载链接，将状态改成已购买
                    for (DataListResponse.Item item : mItems) {
                        if (id == item.getId()) {
                            // Only items still in the not-purchased state change, so the list
                            // shows them as bought without reloading.
                            if (NOT_PURCHASED_STATE.equals(item.getDone())) {
                                item.setDone("已购买");

                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                    // The purchase state is updated before this call, so even a cancelled save
                    // leaves the item shown as bought.
                    showSaveDialog(url, fileName);
                }
            }
        });
        // The first request uses page 1; later pages are requested by the load-more callback.
        loadPage(page);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("资料下载");
        titleBar.setRightText("已下载");
        // The right button opens the list of downloaded files; the left one closes this screen.
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onRightClick(View view) {
                DataDownloadedAty.start(activity);
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreHelper = new LoadMoreHelper();
        loadMoreHelper.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if the reply reports another page
                // number, the observer replaces it.
                page++;
                loadPage(page);
                loadMoreHelper.setLoading(true);
            }
        });

        adapter = new DataDownloadAdapter(this);
        recyclerView.setAdapter(adapter);

        // One dialog is built here and reused for every download; the maximum of 100 matches the
        // percentage computed in progress().
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(100);
        dialog.setTitle("资料下载");
        // Acts only while a task is active; pausing first lets clear remove the partial file at
        // the stored savePath.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //PAUSED的时候调用clear就可以删除文件
                        if (downloadId != -1) {
                            FileDownloader.getImpl().pause(downloadId);
                            FileDownloader.getImpl().clear(downloadId, savePath);
                            App.getInstance().showZhixinToastIcon("已取消下载", 0);
                        }
                        // Qualified because the click parameter hides the dialog field.
                        DataDownloadListAty.this.dialog.dismiss();
                    }
                });
    }


    private void loadPage(int page) {
        model.loadDataList(page);
    }

    /**
     * Shown when the URL request returns the proton error marker; the positive button opens
     * profile editing only if user info is present.
     */
    private void showProtonDialog(int proton) {
        new MaterialDialog.Builder(this)
                .title(String.format("下载资料需花费%d个质子\n您的质子数量不足", proton))
                .content((CharSequence) "设置头像后可获得50个质子奖励")
                .positiveText("设置头像")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserInfo user = App.getInstance().getUserInfo();
                        if (user != null) {
                            EditUserInfoActivity.start(activity, user, App.getInstance().getRole());
                        }
                    }
                })
                .show();
    }


    /**
     * The download starts only when the permission is granted; a denial leaves nothing more to do
     * than the rationale and settings dialogs.
     */
    private void requestStoragePermission(final String fileName, final String url, final String savePath) {
        com.permissionx.guolindev.PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(com.permissionx.guolindev.request.ExplainScope context, List<String> deniedPermissions) {
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", deniedPermissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // The custom storage text replaces the dialog's content only when there is
                        // a denied permission to explain.
                        if (deniedPermissions.size() != 0) {
                            // 设置自定义的权限说明内容
                            dialog.setContent(getString(R.string.permission_storage_datum));
                        }
                        // Passing the dialog to the scope lets the library rerun the request from
                        // the dialog's positive button.
                        context.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope context, List<String> deniedPermissions) {
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", deniedPermissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        if (deniedPermissions.size() != 0) {
                            // 设置自定义的权限说明内容
                            dialog.setContent(getString(R.string.permission_storage_datum));
                        }
                        context.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allgranted, List<String> granted, List<String> denied) {
                        // On partial or full denial nothing happens, so no download task or
                        // progress dialog is created.
                        if (allgranted) {
                            startDownload(fileName, url, savePath);
                        }
                    }
                });
    }

    /**
     * 弹出下载框，选择下载目录
     */
    private void showSaveDialog(final String url, final String fileName) {
        // Resource directory index 0 is phone storage and index 1 the external card, matching the
        // two choices below.
        StorageUtil storage = new StorageUtil(this);
        final boolean hasSdCard = storage.hasExternalSdCard();
        final String internalDir = FileUtil.getResourceDirs(this)[0];
        if (hasSdCard) {
            new MaterialDialog.Builder(this)
                    .title("请选择资料保存位置")
                    .items(new CharSequence[]{"手机存储", "外置存储卡"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            dialog.dismiss();
                            // which代表选中第几个条目　
                            String savePath;
                            String baseDir;
                            // Choice 0 is phone storage and any other choice is the external card.
                            if (which == 0) {
                                baseDir = internalDir;
                                savePath = internalDir + File.separator + fileName;
                            } else {
                                String sdCard = FileUtil.getResourceDirs(activity)[1];
                                baseDir = sdCard;
                                savePath = sdCard + File.separator + fileName;
                            }
                            // Rejects a file name whose resolved path falls outside the chosen
                            // directory, for example one with ".." segments.
                            if (!isInsideDir(baseDir, savePath)) {
                                App.getInstance().showToast("下载失败");
                                return;
                            }
                            requestStoragePermission(fileName, url, savePath);
                        }

                    })
                    .show();
        } else {
            // Without an external card the phone directory is used directly, with no choice
            // dialog.
            String savePath = internalDir + File.separator + fileName;
            if (!isInsideDir(internalDir, savePath)) {
                App.getInstance().showToast("下载失败");
                return;
            }
            requestStoragePermission(fileName, url, savePath);
        }

    }

    /**
     * Removes '*' characters from the path, resolves both paths and requires the result to start
     * with the base plus a separator, so "/data/res2/a.pdf" is not inside "/data/res".
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path.replace("*", "")).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, which stops the download.
            return false;
        }
    }

    /**
     * 开始下载文件
     */
    private void startDownload(String fileName, String url, String savePath) {
        // The check uses the same '*'-stripped path as the download, so a finished file is not
        // fetched twice.
        if (FileUtil.fileExists(savePath.replace("*", ""))) {
            App.getInstance().showToast("资料已下载");
        } else {
            dialog.setMessage(fileName);
            savePath = savePath.replace("*", "");
            // The returned id is kept so the cancel button and onDestroy can pause the task; the
            // shared downloadListener receives its callbacks.
            downloadId = FileDownloader.getImpl().create(url)
                    .addHeader("Referer", "https://www.courseware.example/")
                    .setPath(savePath)
                    .setCallbackProgressTimes(100)
                    .setListener(downloadListener)
                    .start();
            // Saved only after the task starts, for use by the cancel button and by completed().
            this.savePath = savePath;
            dialog.show();
            dialog.setProgress(0);
        }
    }

    /**
     * An inner class so that binding and clicks read the activity's mItems, doneMap and
     * loadMoreHelper directly.
     */
    public class DataDownloadAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private Activity activity;

        public DataDownloadAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_data_download, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // A single shared listener is set when the holder is created; the row is found later
            // through the holder stored as the tag.
            holder.contentView.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
            final DataListResponse.Item item = mItems.get(position);
            // The click listener reads this index, so it must be reset each time the holder is
            // rebound.
            holder.setPosition(position);
            holder.contentView.setTag(holder);

            holder.nameView.setText(item.getRes_name());
            holder.dateView.setText("开放下载日期："
                    + dateFormat.format(new Date(item.getDate() * 1000L))); // 这边的date是秒级的
            holder.protonView.setText(!"已购买".equals(item.getDone()) ? "所需质子：" + item.getProton() : "已购买");
            // Both sides are seconds; before the open date the state area is hidden and the row
            // cannot be clicked.
            if (System.currentTimeMillis() / 1000 < item.getDate()) { // 未到开放下载时间
                holder.stateLayout.setVisibility(View.GONE);
                holder.contentView.setEnabled(false);
            } else {
                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.contentView.setEnabled(true);
            }

            // 处理状态提示（已下载，下载）
            Log.d("DataDownloadListAty", "downloadedMap" + doneMap);
            // A missing id gives null and shows as not downloaded; values put into the map are
            // autoboxed true, which is Boolean.TRUE.
            if (doneMap != null && doneMap.get(item.getId()) == Boolean.TRUE) {
                holder.succeedStateView.setVisibility(View.VISIBLE);
                holder.normalStateView.setVisibility(View.GONE);
            } else {
                holder.succeedStateView.setVisibility(View.GONE);
                holder.normalStateView.setVisibility(View.VISIBLE);
            }

            // 设置到了最后一页
            if (loadMoreHelper.isNoMore() && position == mItems.size() - 1) {
                holder.footerView.setVisibility(View.VISIBLE);
            } else {
                holder.footerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Items open only after the open date, because earlier rows are disabled during binding.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    // Without a remembered login the user goes to login and no URL is requested.
                    if (!App.getInstance().isRememberLogin()){
                        // 进入登录界面
                        NewLoginActivity.launch(activity);
                        return;
                    }

                    ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    final DataListResponse.Item selectedItem = mItems.get(holder.position);
                    // Confirmation is needed only for items that cost protons and are not yet
                    // bought; free or bought items request the URL at once.
                    if (selectedItem.getProton() > 0 && NOT_PURCHASED_STATE.equals(selectedItem.getDone())) {
                        //提示用户使用质子购买
                        new MaterialDialog.Builder(DataDownloadListAty.this.activity)
                                .content((CharSequence) String.format("下载资料需花费%d个质子，是否继续", selectedItem.getProton()))
                                .negativeText("取消")
                                .positiveText("下载")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        model.requestDownloadUrl(selectedItem.getId(), selectedItem.getProton(), selectedItem.getRes_name());
                                    }
                                })
                                .show();
                    } else {
                        model.requestDownloadUrl(selectedItem.getId(), selectedItem.getProton(), selectedItem.getRes_name());
                    }
                }
            }
        };
    }

    /**
     * Holds one row's views; position is the index into mItems used by the click listener.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View contentView;       //  列表项目布局

        public TextView nameView;             // 名称

        public TextView dateView;      //  日期

        public TextView protonView;    //  所需质子

        public LinearLayout stateLayout; //  状态布局 隐藏未到开放下载时间的stateLayout

        public SuperTextView succeedStateView;  //  已下载

        public SuperTextView normalStateView;   //  下载

        public TextView footerView;  //  footer

        /**
         * Bound here but not used by the adapter, which shows progress in the activity's dialog
         * instead.
         */
        public ProgressBar progressBar;    //  下载进度条，未使用

        public int position;    //  实体下标

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            stateLayout = itemView.findViewById(R.id.tv_state);
            normalStateView = itemView.findViewById(R.id.tv_state_nor);
            succeedStateView = itemView.findViewById(R.id.tv_state_succeed);
            dateView = itemView.findViewById(R.id.tv_date);
            protonView = itemView.findViewById(R.id.tv_zhizi);
            footerView = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
            contentView=  itemView.findViewById(R.id.content);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Updates the shared progress dialog and, on success, the row whose name matches the saved
     * file.
     */
    private FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            Log.d("download", "soFarBytes = " + soFarBytes + " , totalBytes = " + totalBytes);
            // Turns bytes into a percentage for the dialog; 512000 of 1024000 bytes gives 0.5, so
            // the dialog shows 50.
            float size=(float)soFarBytes/totalBytes;
            int keg=(int)(size*100);
            dialog.setProgress(keg);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // Resetting the id makes a later cancel or onDestroy do nothing for this finished
            // task.
            dialog.dismiss();
            App.getInstance().showToast("下载失败");
            downloadId = -1;
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            dialog.dismiss();
            App.getInstance().showToast("资料下载完成");

            // 刷新界面，更新文件已下载状态
            DataDownloadedAty.DownloadedFile file = new DataDownloadedAty.DownloadedFile();
            // The file name taken from savePath is matched against res_name; only the first
            // matching row is marked and redrawn.
            File downloadFile = new File(savePath);
            // 里面id为key，是否已下载doneMap
            for (int i = 0; i < mItems.size(); i++) {
                if (downloadFile.getName().equals(mItems.get(i).getRes_name())) {
                    doneMap.put(mItems.get(i).getId(), true); // 已下载Map的标识设为true
                    adapter.notifyItemChanged(i);
                    Log.d("DataDownloadListAty", "" + downloadFile.getName());
                    break;
                }
            }

            // The task has finished, so there is nothing left for cancel or onDestroy to pause.
            downloadId = -1;
        }
    };


    /**
     * Collects every non-temporary file from all resource directories; files in the directory at
     * index 1 get storageType 1 and the others 0.
     */
    private List<DataDownloadedAty.DownloadedFile> getLocalDownloads() {
        List<DataDownloadedAty.DownloadedFile> files = new ArrayList<>();

        String[] paths = FileUtil.getResourceDirs(this);
        int position = 0;
        for (String path : paths) {
            File dir = new File(path); // 下载目录
            // listFiles returns null when the directory is missing or unreadable, and that
            // directory is then skipped.
            File[] fileArr = dir.listFiles(); // 下载文件列表
            if (fileArr != null) {
                for (File target : fileArr) {
                    // 去掉以.temp结尾的临时文件
                    if (target.getName().endsWith(".temp")) {
                        continue;
                    }
                    DataDownloadedAty.DownloadedFile file = new DataDownloadedAty.DownloadedFile();
                    file.file = target;
                    file.fileName = target.getName();
                    if (position == 1) {
                        file.storageType = 1;
                    } else {
                        file.storageType = 0;
                    }
                    files.add(file);
                }
            }
            // Advanced for every directory, including empty ones, so storageType always follows
            // the directory's index.
            ++position;
        }
        return files;
    }


    /**
     * Dismissing a dialog that is still showing keeps it from outliving the activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        // A running task is paused so its listener no longer updates this destroyed activity.
        if (downloadId != -1) {
            FileDownloader.getImpl().pause(downloadId);
            downloadId = -1;
        }
    }
}
