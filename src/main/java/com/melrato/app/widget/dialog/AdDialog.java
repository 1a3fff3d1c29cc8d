/*
 * Shows a full-image advertisement popup as a dialog fragment. newInstance packs the ad fields
 * into arguments, onCreate reads them back into public fields, and onCreateView loads the image
 * with rounded corners and wires up two buttons. Tapping either the image or close stores the ad
 * id in preferences under a per-subject key, sends an analytics event with the same properties,
 * and dismisses. After that, an image tap opens the course or the web link, while close calls the
 * dismiss listener. The dialog ignores back presses and outside touches, so the user closes it
 * through these buttons.
 */
package com.melrato.app.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.function.imageloader.glide.CornersTransform;
import com.melrato.app.widget.ZXBaseDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import app.subject.SubjectRepository;
import app.util.DensityUtils;
import app.util.AnalyticsTracker;
import app.util.SpUtil;

import java.util.HashMap;

public class AdDialog extends ZXBaseDialogFragment {

    public int adId;
    public String subjectType; //  学科类型
    public String adImgUrl; //  广告的图片链接
    public String productName; //  商品名称
    public int classId; //  大课Id
    public String imgHref; //  点击行为为跳转链接时，跳转url地址

    public ImageView adImage;

    public DismissListener dismissListener;

    /**
     * The class id is stored under the key "classid", so onCreate has to read it with that exact
     * spelling.
     */
    public static AdDialog newInstance(int advertisementId, String advertisementSubjectType, String productName, String advertisementImageUrl, int classId, String imgHref) {

        Bundle args = new Bundle();

        AdDialog fragment = new AdDialog();
        args.putInt("adId", advertisementId);
        args.putString("subjectType", advertisementSubjectType);
        args.putString("productName", productName);
        args.putString("adImgUrl", advertisementImageUrl);
        args.putInt("classid", classId);
        args.putString("imgHref", imgHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() can be null when the fragment is shown as an embedded view, hence the check
        // before turning off both ways to cancel.
        if (getDialog() != null) {
            this.getDialog().setCanceledOnTouchOutside(false);
            this.getDialog().setCancelable(false);
        }
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // called here.
        setStyle(STYLE_NO_TITLE, R.style.TransDialog);
        // getArguments() is set only when the fragment comes from newInstance. A missing int key
        // yields 0, and a missing string key yields null.
        adId = getArguments().getInt("adId");
        subjectType = getArguments().getString("subjectType");
        adImgUrl = getArguments().getString("adImgUrl");
        classId = getArguments().getInt("classid");
        imgHref = getArguments().getString("imgHref");
        productName = getArguments().getString("productName");
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_layout_advertisement, container, false);


        adImage = root.findViewById(R.id.iv_ad);
        // FitCenter first scales the image into the view, then CornersTransform rounds its corners
        // using 4 dp converted to pixels.
        Glide.with(this.getActivity())
                .load(adImgUrl)
                .transform(
                        new FitCenter(),
                        new CornersTransform(getContext(), DensityUtils.dp2px(4.0F))
                )
                .into(adImage);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The key is built per subject: a subjectType of "Math" with an adId of 7 writes 7
                // under "ad_math_id". Lowercasing keeps the key the same whatever case the subject
                // type has.
                SpUtil.putInt(getActivity(), ("ad_" + subjectType + "_id").toLowerCase(), adId);
                HashMap<String, Object> map = new HashMap<>();
                map.put("是否登录", App.getInstance().isRememberLogin() ? "是" : "否");
                map.put("学科", SubjectRepository.getCurrentSubject().getName());
                map.put("大课", productName);
                map.put("广告 ID", adId);
                map.put("目标地址", imgHref);
                map.put("大课 ID", classId);
                AnalyticsTracker.instance.trackEvent(
                        getActivity(),
                        "弹窗广告_广告_点击",
                        map
                );
                // Allowing state loss lets the tap still close the dialog after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                // A nonzero class id takes priority over the link. A classId of 0 with a non-empty
                // imgHref opens the browser, and if neither is set, only the dismissal happens.
                if (classId != 0) {
                    LiveClassDetailAty.openCourseDetailAt(getActivity(), classId + "", 10);
                } else if (!TextUtils.isEmpty(imgHref)) {
                    BrowerActivity.launch(getActivity(), imgHref);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Closing writes the same preference key and value and the same event properties
                // as tapping the image; only the event name differs.
                SpUtil.putInt(getActivity(), ("ad_" + subjectType + "_id").toLowerCase(), adId);
                HashMap<String, Object> map = new HashMap<>();
                map.put("是否登录", App.getInstance().isRememberLogin() ? "是" : "否");
                map.put("学科", SubjectRepository.getCurrentSubject().getName());
                map.put("大课", productName);
                map.put("广告 ID", adId);
                map.put("目标地址", imgHref);
                map.put("大课 ID", classId);
                AnalyticsTracker.instance.trackEvent(
                        getActivity(),
                        "弹窗广告_关闭_点击",
                        map
                );
                dismissAllowingStateLoss();
                // Only the close path calls the listener, so it has to be set through
                // setDismissListener before the user presses close.
                dismissListener.onDismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return root;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    public interface DismissListener {
        void onDismiss();
    }
}
