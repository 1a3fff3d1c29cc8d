/*
 * Shows a swipeable full-screen viewer for a list of image items passed in through an Intent, with
 * one fragment per item and back, save and share buttons. launch packs the list and start index
 * into extras. onCreate reads them and stops if the list is missing; otherwise setupViews builds
 * one ImageViewerFrag per item and hands them to a FragmentPagerAdapter. currentIndex is the
 * shared state: the page listener updates it, and the save and share actions use it to pick the
 * fragment to act on. Saving first goes through a storage permission request and calls the
 * fragment's saveImage only when every requested permission is granted.
 */
package com.melrato.app.widget.image.viewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.share.ShareHandler;
import app.share.ShareHelper;
import com.melrato.app.widget.dialog.PermissionDialog;
import com.melrato.app.widget.image.viewer.imageitem.BaseImageItem;
import com.melrato.app.widget.ZXPhotoViewPager;
import com.melrato.libbase.R;
import com.melrato.libbase.base.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import com.permissionx.guolindev.PermissionX;

public class ImageViewerAty extends BaseActivity implements View.OnClickListener{
    /**
     * Items read from the Intent; this stays null when either extra is missing, which onCreate
     * checks.
     */
    private List<BaseImageItem> imageItems;
    private ZXPhotoViewPager viewPager;
    /**
     * One fragment per item, in the same order as imageItems, so a page position indexes both
     * lists; the adapter may replace entries with restored instances.
     */
    private List<ImageViewerFrag> fragments = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;
    private ImageView backButton, downloadButton, shareButton;
    private TextView indexText;
    /**
     * Zero-based position of the visible page; it starts from the Intent extra and is then updated
     * only by onPageSelected.
     */
    private int currentIndex;
    private int  imageCount;

    /**
     * 保存图片
     */
    private void requestStoragePermission() {
        // Builds a PermissionX request with two custom dialogs: one explains the reason before
        // asking, the other offers the settings screen after a denial the system will no longer
        // prompt for. Both dialogs close on their negative button.
        PermissionX
                .init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    PermissionDialog dialog =
                            new PermissionDialog(
                                    context,
                                    "权限申请",
                                    deniedList);
                    dialog.show();
                    dialog.setNegativeText("取消")
                            .setPositiveText("好的")
                            .setNegativeClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                }
                            });
                    // The storage explanation is set only when something was actually denied;
                    // otherwise the dialog keeps whatever message PermissionDialog shows by
                    // default.
                    if (deniedList.size() != 0) {
                        dialog.setMessage(getString(com.melrato.libbase.R.string.base_permission_storage_picture));
                    }
                    // Handing the dialog to the scope lets PermissionX show it and act on its
                    // positive button.
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((scope, deniedList) -> {
                    PermissionDialog dialog =
                            new PermissionDialog(
                                    context,
                                    "权限申请",
                                    deniedList);
                    dialog.show();
                    dialog.setNegativeText("取消")
                            .setPositiveText("设置")
                            .setNegativeClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                }
                            });
                    if (deniedList.size() != 0) {
                        dialog.setMessage(getString(com.melrato.libbase.R.string.base_permission_storage_picture));
                    }
                    // Same flow as the reason dialog, but the positive button is labelled for
                    // opening settings.
                    scope.showForwardToSettingsDialog(dialog);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // Saves only when all permissions were granted. It uses currentIndex as it is
                    // when the result arrives, so the page visible at that moment is saved.
                    if(allGranted){
                        fragments.get(currentIndex).saveImage();
                    }
                });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are required. If either is missing, finish is called and imageItems stays
        // null.
        if (intent.hasExtra("imageItemList") && intent.hasExtra("currentIndex")) {
            imageItems = intent.getParcelableArrayListExtra("imageItemList");
            currentIndex = intent.getIntExtra("currentIndex",0);
            // Cached size, used for the "n/total" counter.
            imageCount = imageItems.size();
        } else {
            finish();
        }
    }

    private void setupViews(){
        viewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        backButton = findViewById(R.id.iv_back);

        indexText = findViewById(R.id.tv_index);
        downloadButton = findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(this);

        shareButton = findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        // The counter is hidden for zero or one image; otherwise it shows a 1-based position.
        if(imageCount <= 1){
            indexText.setVisibility(View.INVISIBLE);
        }else{
            // Evaluated left to right, so currentIndex + 1 is added as integers first; for
            // example, index 2 of 5 gives 3, then "3/5".
            indexText.setText(currentIndex + 1 + "/" + imageCount);
        }

        for (BaseImageItem imageItem : imageItems) {
            fragments.add(ImageViewerFrag.newInstance(imageItem));
        }

        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the listener is added, so this jump does not reach
        // onPageSelected; the counter text was already set above.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The cast means callers must pass an ArrayList whose items are Parcelable, and the start
     * index should lie within the list.
     */
    public static void launch(Context context, List<BaseImageItem> imageItems, int currentIndex){
        Intent intent = new Intent(context,ImageViewerAty.class);
        intent.putParcelableArrayListExtra("imageItemList",(ArrayList<? extends Parcelable>) imageItems);
        intent.putExtra("currentIndex",currentIndex);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_image_viewer);

        readIntentExtras();
        // finish does not end onCreate early, so this return keeps setupViews from running on a
        // null list.
        if (imageItems == null) {
            return;
        }
        setupViews();
        View decorView = findViewById(R.id.img_view_root);
        // Lets the root layout extend under the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so that platform share flows can report
        // to their listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_back){
            onBackPressed();
        } else if (id == R.id.iv_download) {
            requestStoragePermission();
        } else if (id == R.id.iv_share) {
            // Sharing is skipped when the current fragment has no bitmap: not yet loaded, shown
            // from a large file, or released by the weak reference. The click is tracked before
            // returning.
            if(fragments.get(currentIndex).getBitmap() == null){
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            ShareHelper.share(this, new ShareHandler() {
                @Override
                public void share(Activity activity, SHARE_MEDIA platform, UMShareListener listener) {
                    // The bitmap is read again when a platform is chosen, so it comes from
                    // whichever page is current at that moment.
                    new ShareAction(activity)
                            .setPlatform(platform)
                            .setCallback(listener)
                            .withMedia(new UMImage(ImageViewerAty.this, fragments.get(currentIndex).getBitmap()))
                            .share();
                }
            });
        }
        // Every branch that reaches here reports the click to analytics once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeping currentIndex in step is what makes save and share act on the visible page.
            currentIndex = position;
            indexText.setText(currentIndex + 1 + "/" + imageCount);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Serves fragments straight from the activity's list, so getCount equals the number of items.
     */
    public class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may reuse a fragment restored by the fragment manager; keep the list in step.
            ImageViewerFrag frag = (ImageViewerFrag) super.instantiateItem(container, position);
            // Without this, save and share could reach the unattached instance built in setupViews
            // instead of the fragment actually on screen.
            fragments.set(position, frag);
            return frag;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
