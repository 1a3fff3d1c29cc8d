/*
 * Shows a paged list of downloadable resources and saves a chosen one to local storage. The
 * activity asks DataDownloadModel for list pages and download URLs and reacts through two LiveData
 * observers. List pages replace or extend mList, which DataListAdapter reads directly. Each URL
 * bundle either opens the cost-shortfall dialog, or marks the item bought and moves on to storage
 * choice. A path checked to stay inside the storage folder is handed to FileDownloader, whose
 * listener drives a progress dialog, while downloadTaskId and downloadPath are shared by the
 * start, cancel, completion and destroy paths.
 */
package com.melrato.app.activity.more.data_download;

import android.app.Activity;
import android.app.ProgressDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.bean.data_download.DataListResponse;
import com.melrato.app.bean.user.UserInfo;
import app.download.FileUtil;
import app.util.LoadMoreHelper;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.TitleBar;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataDownloadListAty extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadMoreHelper loadMoreHelper;
    private DataListAdapter adapter;
    /**
     * Formats the open-download date shown on each row; bindItem feeds it milliseconds built from
     * the item's seconds value.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Starts at 1 and is overwritten with the server's current page after every response;
     * onLoadMore increments it before asking for the next page.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first response arrives; a total of 0 never turns on the no-more state.
     */
    private int totalPage = 0;
    /**
     * Read by the adapter through the field on every call, so replacing the reference on page 1 is
     * seen without handing the adapter a new list.
     */
    private List<DataListResponse.Item> mList = new ArrayList<>();

    private ProgressDialog downloadDialog;
    /**
     * -1 means no task; startDownload sets it to the id returned by FileDownloader, and completed,
     * error and onDestroy set it back to -1.
     */
    private int downloadTaskId = -1;
    /**
     * Path of the current task, used by the cancel button to clear the partial file; only
     * startDownload assigns it, not the same-named local in chooseStorageAndDownload.
     */
    private String downloadPath;
    private DataDownloadModel viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DataDownloadListAty.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        initView();

        // The model is scoped to this activity, and both observers are bound to its lifecycle, so
        // updates stop once it is destroyed.
        viewModel = ViewModelProviders.of(this).get(DataDownloadModel.class);
        // The raw Observer hands over an Object, which onChanged casts back to the list response
        // type.
        viewModel.getListData().observe(this, new Observer() {

            @Override
            public void onChanged(@Nullable Object listResponse) {
                onListLoaded((DataListResponse) listResponse);
            }

            public void onListLoaded(@Nullable DataListResponse listResponse) {

                // Clearing the loading flag lets the helper fire the next onLoadMore when the user
                // scrolls to the end again.
                loadMoreHelper.setLoading(false);
                totalPage = listResponse.getTotalPage();
                currentPage = listResponse.getCurrentPage();

                // Page 1 replaces the list and any later page is appended. For example, pages 1
                // then 2 with 10 items each leave 20 rows. A page number below 1 leaves the list
                // unchanged, though the adapter is still notified.
                if (currentPage == 1) {
                    mList = listResponse.getReslist();
                } else if (currentPage > 1) {
                    mList.addAll(listResponse.getReslist());
                }
                // With totalPage 3, the response for page 3 turns on no-more, which hides the
                // footer on the last row and stops further loads.
                if (totalPage > 0 && totalPage == currentPage) {
                    loadMoreHelper.setNoMore(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getDownloadData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object downloadUrl) {
                onDownloadUrl((Bundle) downloadUrl);
            }

            // The bundle comes from requestDownload and holds id, fileName and needProton; url is
            // a real link, the shortfall sentinel, or absent.
            public void onDownloadUrl(@Nullable Bundle bundle) {

                int id = bundle.getInt("id");
                int needProton = bundle.getInt("needProton");
                String url = bundle.getString("url");
                String fileName = bundle.getString("fileName");

                // Covers both a null and an empty url, so nothing is downloaded without a link.
                if (TextUtils.isEmpty(url)) {
                    App.getInstance().showToast("下载链接为空");
                    return;
                }

                // The model puts this sentinel in place of a link whenever the server code is not
                // 1.
                if ("proton not enough".equals(url)) {
                    showProtonDialog(needProton);
                    return;
                }

                // 设置为已购买状态
                for (DataListResponse.Item item : mList) {
                    // Only an item with the matching id that is still in the not-bought state is
                    // flipped, so repeat downloads of a bought item redraw nothing.
                    if (id == item.getId() && "未购买".equals(item.getDone())) {
                        item.setDone("已购买");
                        adapter.notifyDataSetChanged();
                    }
                }
                chooseStorageAndDownload(url, fileName);
            }
        });

        // The first page is requested only after both observers are registered, so its response is
        // delivered to onListLoaded.
        loadPage(currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // A running task is paused so its listener no longer updates this destroyed activity.
        if (downloadTaskId != -1) {
            FileDownloader.getImpl().pause(downloadTaskId);
            downloadTaskId = -1;
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("资料下载");
        titleBar.setRightText("已下载");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                DataDownloadedAty.start(context);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreHelper = new LoadMoreHelper();
        // Each load-more request advances the page, then marks loading so the helper won't fire
        // again until onListLoaded clears it.
        loadMoreHelper.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                currentPage++;
                loadPage(currentPage);
                loadMoreHelper.setLoading(true);
            }
        });

        adapter = new DataListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The dialog is built once and reused for every download; a maximum of 100 matches the
        // percentage computed in the progress callback.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setMax(100);
        downloadDialog.setTitle("资料下载");
        // Cancel pauses the task, then clears it together with the partial file at downloadPath.
        // The dialog is dismissed even when no task id is set.
        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (downloadTaskId != -1) {
                    FileDownloader.getImpl().pause(downloadTaskId);
                    FileDownloader.getImpl().clear(downloadTaskId, downloadPath);
                    App.getInstance().showToastWithDuration("已取消下载", Toast.LENGTH_SHORT);
                }
                downloadDialog.dismiss();
            }
        });
    }

    private void loadPage(int page) {
        viewModel.loadList(page);
    }

    /**
     * The positive button opens profile editing only when the app holds user info; otherwise the
     * dialog just closes.
     */
    private void showProtonDialog(final int needProton) {

        new MaterialDialog.Builder(this)
                .title(String.format("下载资料需花费%d个质子\n您的质子数量不足", needProton))
                .content("设置头像后可获得50个质子奖励")
                .positiveText("设置头像")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserInfo userInfo = App.getInstance().getUserInfo();
                        if (userInfo != null) {
                            EditUserInfoActivity.start(
                                    DataDownloadListAty.this.context, userInfo, App.getInstance().getRole()
                            );
                        }
                    }
                }).show();
    }

    /**
     * Check is external_storage exist. To choose external or internal storage to download.
     */
    private void chooseStorageAndDownload(String downloadUrl, String fileName) {

        StorageUtil sizeFormatter = new StorageUtil(this);
        boolean isExternalExist = sizeFormatter.hasExternalSdCard();
        // Index 0 of the resource directories serves the phone-storage choice and the no-card
        // case; index 1 serves the card choice.
        String internalStoragePath = FileUtil.getResourceDirs(this)[0];

        // With a card present, the user picks a location: position 0 means phone storage and any
        // other position means the card.
        if (isExternalExist) {
            new MaterialDialog.Builder(this)
                    .title("请选择资料保存位置")
                    .items(new CharSequence[]{"手机存储", "外置存储卡"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                            dialog.dismiss();

                            String downloadPath;
                            if (position == 0) {
                                downloadPath = resolveInsideFolder(internalStoragePath, fileName);
                                if (downloadPath == null) {
                                    App.getInstance().showToast("下载失败");
                                    return;
                                }
                                // 内置存储
                                DataDownloadListAty.this.startDownload(fileName, downloadUrl, downloadPath);
                            } else {
                                downloadPath = resolveInsideFolder(FileUtil.getResourceDirs(context)[1], fileName);
                                if (downloadPath == null) {
                                    App.getInstance().showToast("下载失败");
                                    return;
                                }
                                DataDownloadListAty.this.startDownload(fileName, downloadUrl, downloadPath);
                            }
                        }
                    }).show();
        } else {
            // internal only
            String externalStoragePath = resolveInsideFolder(internalStoragePath, fileName);
            if (externalStoragePath == null) {
                App.getInstance().showToast("下载失败");
                return;
            }
            startDownload(fileName, downloadUrl, externalStoragePath);
        }
    }

    /**
     * Returns baseDir plus fileName only if fileName, with '*' removed, resolves strictly below
     * the canonical base. For example, base /data/res with "a.pdf" gives /data/res/a.pdf, while
     * "../x" resolves to /data/x and yields null. A null or empty name also yields null. The
     * returned string still holds any '*', which startDownload strips.
     */
    private static String resolveInsideFolder(String baseDir, String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, fileName.replace("*", "")).getCanonicalFile();
            // Appending the separator keeps a sibling like /data/res2 from passing for /data/res
            // and rejects a target equal to the base.
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return baseDir + File.separator + fileName;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private void startDownload(String fileName, String downloadUrl, String path) {

        downloadDialog.setMessage(fileName);

        // Strips '*' so the saved path matches the one resolveInsideFolder checked.
        path = path.replace("*", "");

        // Sends a Referer header, asks for up to 100 progress callbacks to match the dialog scale,
        // and keeps the id that start returns.
        downloadTaskId = FileDownloader.getImpl().create(downloadUrl)
                .addHeader("Referer", "https://www.learning.example/")
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setListener(downloadListener)
                .start();
        // Stored after the task starts so the cancel button can clear the same file.
        downloadPath = path;
        downloadDialog.show();
        downloadDialog.setProgress(0);

    }

    /**
     * One listener instance serves every task this activity starts, and each end state closes the
     * shared dialog.
     */
    private FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            downloadDialog.dismiss();
            App.getInstance().showToast("资料下载完成");
            downloadTaskId = -1;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            Log.d("download", "soFarBytes = " + soFarBytes + " , totalBytes = " + totalBytes);
            // The float cast avoids integer division; for example, 512000 of 2048000 bytes gives
            // 0.25 * 100 = 25.
            int progress = (int) (((float) soFarBytes / totalBytes) * 100);
            downloadDialog.setProgress(progress);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            downloadDialog.dismiss();
            App.getInstance().showToast("下载失败");
            downloadTaskId = -1;
        }
    };


    /**
     * Reads the outer activity's mList and loadMoreHelper directly, so it only works as an inner
     * class of this activity.
     */
    private class DataListAdapter extends RecyclerView.Adapter {
        /**
         * Used only to launch the login screen from a row click.
         */
        private Activity activity;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        DataListAdapter(Activity activity) {
            this.activity = activity;
        }


        /**
         * One click listener is shared by all holders; the row it belongs to is found through the
         * view's tag.
         */
        public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_data_download, parent, false);

            ItemViewHolder vh = new ItemViewHolder(itemView);
            vh.contentView.setOnClickListener(itemClickListener);

            return vh;
        }

        public void bindItem(ItemViewHolder vh, int position) {
            final DataListResponse.Item item = mList.get(position);

            vh.updatePos(position);
            // The tag lets the shared click listener find the holder and the position it was last
            // bound to.
            vh.contentView.setTag(vh);

            vh.nameView.setText(item.getRes_name());
            // The item date is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, so a value such as 1,700,000,000 can't overflow an int.
            vh.dateView.setText("开放下载日期：" + dateFormat.format(new Date(item.getDate() * 1000L)));
            vh.protonView.setText("所需质子：" + item.getProton());

            // 已开放下载可用
            if (System.currentTimeMillis() / 1000L >= item.getDate()) {
                vh.stateView.setSolid(Color.parseColor("#6ECCBF"));
                vh.contentView.setEnabled(true);
            } else {
                vh.stateView.setSolid(Color.parseColor("#C8C9CC"));
                vh.contentView.setEnabled(false);
            }

            // The footer appears only on the last row and only while more pages remain.
            if (!loadMoreHelper.isNoMore() && position == mList.size() - 1) {
                vh.footerView.setVisibility(View.VISIBLE);
            } else {
                vh.footerView.setVisibility(View.GONE);
            }
        }


        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                // A guest is sent to login and no download is requested.
                if (!App.getInstance().isLoggedIn()) {
                    NewLoginActivity.launch(activity);
                    return;
                }

                final ItemViewHolder vh = (ItemViewHolder) v.getTag();
                final DataListResponse.Item item = mList.get(vh.position);

                // Confirmation is asked only when the item costs something and is not yet bought;
                // free or bought items request the link directly.
                if (item.getProton() > 0 && "未购买".equals(item.getDone())) {
                    new MaterialDialog.Builder(context)
                            .content(String.format("下载资料需花费%d个质子，是否继续", item.getProton()))
                            .negativeText("取消")
                            .positiveText("下载")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    viewModel.requestDownload(item.getId(), item.getProton(), item.getRes_name());
                                }
                            })
                            .show();
                } else {
                    viewModel.requestDownload(item.getId(), item.getProton(), item.getRes_name());
                }
            }
        };
    }


    /**
     * Static, so holders keep no reference to the activity.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        // 下载状态：未开放，已开放
        private SuperTextView stateView;
        // 可下载日期
        private TextView dateView;
        // 所需质子
        private TextView protonView;
        // 加载更多
        private TextView footerView;
        private ProgressBar progressBar;
        private View contentView;
        /**
         * Set on every bind through updatePos, and read by the click listener to index mList.
         */
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            stateView = (SuperTextView) itemView.findViewById(R.id.tv_state);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            protonView = (TextView) itemView.findViewById(R.id.tv_zhizi);
            footerView = (TextView) itemView.findViewById(R.id.tv_footer);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            contentView = itemView.findViewById(R.id.content);
        }

        public void updatePos(int position) {
            this.position = position;
        }
    }
}
