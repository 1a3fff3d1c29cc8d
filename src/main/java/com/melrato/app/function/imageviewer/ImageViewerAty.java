/*
 * Full-screen pager for a list of images. start packs the items and the starting index into the
 * intent. onCreate reads them back and builds one ImageViewerFrag per item, and the pager shows
 * these fragments through an adapter backed by the shared fragments list. Page selection updates
 * currentIndex and the "n/total" label. The download and share buttons act on the fragment at
 * currentIndex. Saving first goes through a runtime storage-write permission request, and share
 * results come back through onActivityResult.
 */
package com.melrato.app.function.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.widget.ZXPhotoViewPager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import app.share.ShareHandler;
import app.share.ShareHelper;
import app.ui.address.PermissionRationaleDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAty extends BaseActivity implements View.OnClickListener {
    public ZXPhotoViewPager viewPager;
    /**
     * Kept index-aligned with imageItems and with pager positions; the adapter and the buttons
     * both look fragments up by position.
     */
    public List<ImageViewerFrag> fragments = new ArrayList<>();
    public ImageViewerPagerAdapter pagerAdapter;
    /**
     * Zero-based index of the visible page; the label shows it plus one.
     */
    public int currentIndex;
    public int imageCount;
    public List<BaseImageItem> imageItems;  //图片信息集合
    public ImageView backView;   //返回按钮
    public TextView indexText; //图片索引
    public ImageView downloadView; //下载
    public ImageView shareView; //分享

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            // Java evaluates this left to right, so currentIndex + 1 is added as a number before
            // the text is joined: position 0 of 5 shows "1/5".
            indexText.setText(currentIndex + 1 + "/" + imageCount);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // Only one page on each side of the current one stays loaded.
        viewPager.setOffscreenPageLimit(1);
        backView = findViewById(R.id.iv_back);
        indexText = findViewById(R.id.tv_index);
        downloadView = findViewById(R.id.iv_download);
        downloadView.setOnClickListener(this);
        shareView = findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // With zero or one image the counter is hidden. Otherwise the first label is set here,
        // because the page listener is added only after setCurrentItem and does not fire for the
        // starting page.
        if (imageCount <= 1) {
            indexText.setVisibility(View.INVISIBLE);
        } else {
            indexText.setText(currentIndex + 1 + "/" + imageCount);
        }
        // Must run before the adapter is set, because getCount reads fragments.size().
        for (BaseImageItem item : imageItems) {
            fragments.add(ImageViewerFrag.newInstance(item));
        }
        pagerAdapter = new ImageViewerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void requestStoragePermission() {
        // A dialog explains the need for storage access when the user declined before, and another
        // points to system settings once asking is no longer possible.
        PermissionX.init(this).permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .onExplainRequestReason((scope, permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(context, "权限申请", permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(v -> dialog.dismiss());
                    // The explanation text is set only when the callback passes at least one
                    // permission.
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_storage_picture));
                    }
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((scope, permissions) -> {
                    PermissionRationaleDialog dialog = new PermissionRationaleDialog(context, "权限申请", permissions);
                    dialog.show();
                    dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(v -> dialog.dismiss());
                    if (permissions.size() != 0) {
                        dialog.setContent(getString(R.string.permission_storage_picture));
                    }
                    scope.showForwardToSettingsDialog(dialog);
                })
                .request((grant, permissions, deniedPermissions) -> {
                    // Saving happens only when access is granted; a denial does nothing further.
                    if (grant)
                        fragments.get(currentIndex).saveImage();
                });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are required. When either is missing the activity finishes and imageItems
        // stays null, which onCreate checks before building views.
        if (intent.hasExtra("imageItemList") && intent.hasExtra("currentIndex")) {
            imageItems = intent.getParcelableArrayListExtra("imageItemList");
            currentIndex = intent.getIntExtra("currentIndex", 0);
            imageCount = imageItems.size();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share SDK so that platform share screens can report back
        // to their listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_download:
                requestStoragePermission();
                break;
            case R.id.iv_share:
                // Sharing stops silently when the current page has no bitmap, for example when it
                // showed only a large-image path or its weak reference was cleared.
                if (fragments.get(currentIndex).getBitmap() == null) return;
                ShareHelper.share(this, new ShareHandler() {
                    @Override
                    public void share(Activity activity, SHARE_MEDIA platform, UMShareListener shareListener) {
                        ShareAction shareAction = new ShareAction(activity)
                                .setPlatform(platform)
                                .setCallback(shareListener)
                                .withMedia(new UMImage(ImageViewerAty.this, fragments.get(currentIndex).getBitmap()));
                        shareAction.share();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        readIntentExtras();
        // Reached when readIntentExtras finished the activity; views are not built in that case.
        if (imageItems == null) {
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public static void start(Context context, List<BaseImageItem> imageItems, int currentIndex) {
        Intent intent = new Intent(context, ImageViewerAty.class);
        // The cast requires callers to pass an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra("imageItemList", (ArrayList<BaseImageItem>) imageItems);
        intent.putExtra("currentIndex", currentIndex);
        context.startActivity(intent);
    }

    /**
     * Serves fragments from the activity's shared list rather than creating them, so its count and
     * its items always match fragments.
     */
    public class ImageViewerPagerAdapter extends FragmentPagerAdapter {
        public ImageViewerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may reuse a fragment restored by the fragment manager; keep the list in step.
            ImageViewerFrag frag = (ImageViewerFrag) super.instantiateItem(container, position);
            fragments.set(position, frag);
            return frag;
        }
    }
}
