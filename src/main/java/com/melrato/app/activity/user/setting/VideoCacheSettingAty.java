/*
 * Shows a choice between phone storage and external SD card as the place where offline videos are
 * cached, and saves it in preferences under KEY_DOWNLOAD_VIDEO_STORAGE_TYPE as 0 or 1. onCreate
 * first sets up the views with both rows disabled, then counts stored offline videos by their
 * storage value. If videos already exist, only the location they share is enabled and saved, and
 * the tip text is shown. With no videos, the rows follow SD card availability and the saved value.
 * Tapping a row swaps the two checkboxes and saves the new value.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.PrefKeys;
import app.util.SpUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class VideoCacheSettingAty extends BaseActivity {
    public TitleBar titleBar;
    public LinearLayout phoneContainer;
    public CheckBox phoneCheckBox;
    public TextView phoneText;

    public LinearLayout sdContainer;
    public CheckBox sdCheckBox;
    public TextView sdText;
    public TextView tipText;
    public StorageUtil storageUtil;
    /**
     * Tip shown when cached videos exist; its single %s receives the storage label picked in
     * onCreate.
     */
    public String tipFormat = "视频已缓存在%s，不同视频只能缓存在同一个存储位置，故目前无法修改离线视频缓存位置。";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cache_setting);
        // Must run before any field below is touched, since the views are null until initViews
        // binds them.
        initViews();
        storageUtil = new StorageUtil(this);
        boolean hasSDCard = storageUtil.hasSdCard();

        // 存储位置：0 手机存储，1 外置SD卡
        if(!hasSDCard){
            // With no card, a saved 1 is reset to 0 here, so the no-videos branch below never
            // reads 1 on such a device.
            SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
        }
        // All offline video records are loaded to find where earlier downloads live; their count
        // drives the tallies below.
        List<OfflieVideoBean> offlieVideoBeans = DataSupport.findAll(OfflieVideoBean.class);
        if(offlieVideoBeans != null && offlieVideoBeans.size() != 0){
            int phoneCount = 0;
            int sdCount = 0;
            int videoCount = offlieVideoBeans.size();
            for (int i = 0; i < videoCount; i++) {
                // Any storage value other than 0 counts as SD card. Example: storages 0, 0, 1 give
                // phoneCount 2 and sdCount 1, which matches neither uniform case and falls to the
                // last branch.
                if (offlieVideoBeans.get(i).getStorage() == 0) {
                    phoneCount = phoneCount + 1;
                } else {
                    sdCount = sdCount + 1;
                }
            }
            // 视频存储位置统一
            if(phoneCount > 0 && phoneCount == videoCount){
                // 手机存储
                setPhoneEnabled(true);
                setSdEnabled(false);
                // The box is checked only after both enable calls, because each of those calls
                // unchecks its own box.
                phoneCheckBox.setChecked(true);
                SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                tipText.setText(String.format(tipFormat, "手机存储"));
                tipText.setVisibility(View.VISIBLE);
            }else if(sdCount > 0 && sdCount == videoCount){
                // 外置SD卡
                if(hasSDCard){
                    setPhoneEnabled(false);
                    setSdEnabled(true);
                    sdCheckBox.setChecked(true);
                    SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 1);
                    tipText.setText(String.format(tipFormat, "外置SD卡"));
                }else{
                    // Videos are recorded on the SD card but no card is present, so phone storage
                    // is offered and saved instead.
                    setPhoneEnabled(true);
                    setSdEnabled(false);
                    phoneCheckBox.setChecked(true);
                    SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                    tipText.setText(String.format(tipFormat, "手机存储"));
                }
                // Shown for both SD-card outcomes above.
                tipText.setVisibility(View.VISIBLE);
            }else{
                // 异常情况，同样处理为手机存储
                setPhoneEnabled(true);
                // Mixed locations land here, so phone storage is enabled and saved however many
                // videos sit on the card.
                setSdEnabled(false);
                phoneCheckBox.setChecked(true);
                SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                tipText.setText(String.format(tipFormat, "手机存储"));
                tipText.setVisibility(View.VISIBLE);
            }

        }else{
            // No videos are cached yet, so either location may be picked; the SD row stays
            // disabled without a card.
            if(hasSDCard){
                setPhoneEnabled(true);
                setSdEnabled(true);
            }else{
                setPhoneEnabled(true);
                setSdEnabled(false);
            }
            // Defaults to 0 when nothing is saved; on a device without a card this is already 0
            // because of the reset above.
            int storageType = SpUtil.get(this, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
            if(storageType == 0){
                phoneCheckBox.setChecked(true);
            }else{
                sdCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Enables or disables the phone row with one of two text colours, and always unchecks its box,
     * so callers set the check afterwards.
     */
    private void setPhoneEnabled(boolean enable){
        phoneContainer.setEnabled(enable);
        phoneText.setTextColor(Color.parseColor(enable ? "#212223" : "#D6DAE1"));
        phoneCheckBox.setChecked(false);
    }

    /**
     * Same as setPhoneEnabled, for the SD row.
     */
    private void setSdEnabled(boolean enable){
        sdContainer.setEnabled(enable);
        sdText.setTextColor(Color.parseColor(enable ? "#212223" : "#D6DAE1"));
        sdCheckBox.setChecked(false);
    }

    /**
     * Binds views, the title bar and row click handlers, then hides the tip and disables both
     * rows; onCreate re-enables what applies.
     */
    private void initViews(){
        titleBar = findViewById(R.id.titleBar);
        phoneContainer = findViewById(R.id.container1);
        phoneCheckBox = findViewById(R.id.checkBox_1);
        phoneText = findViewById(R.id.text1);

        sdContainer = findViewById(R.id.container2);
        sdCheckBox = findViewById(R.id.checkBox_2);
        sdText = findViewById(R.id.text2);

        tipText = findViewById(R.id.tv_tip);



        titleBar.setTitle("离线视频缓存");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
            @Override
            public void onRightClick(View view) {
            }
        });
        // A disabled row does not fire this listener. The save runs only when the SD box was
        // checked, so tapping the already-selected row changes nothing.
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(sdCheckBox.isChecked()){
                    phoneCheckBox.setChecked(true);
                    sdCheckBox.setChecked(false);
                    SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Mirror of the phone handler: moves the selection to SD and saves 1.
        sdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(phoneCheckBox.isChecked()){
                    sdCheckBox.setChecked(true);
                    phoneCheckBox.setChecked(false);
                    SpUtil.put(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tipText.setVisibility(View.GONE);
        setPhoneEnabled(false);
        setSdEnabled(false);
    }

    /**
     * No extras are passed; the screen builds its state from preferences and the database.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoCacheSettingAty.class));
    }
}
