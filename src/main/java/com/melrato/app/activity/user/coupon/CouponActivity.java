/*
 * Lets the user look up a redemption code, typed in or read from a scanned QR code, see the items
 * it covers and redeem a selection of them. A lookup through queryCoupon fills the adapter. On
 * success it also stores the code and its source in couponCode and couponMode. The adapter then
 * reports the chosen items through onSelectionChanged, which also decides whether confirm is
 * enabled. The confirm click joins the chosen ids and passes them, with the stored code, to
 * submitExchange; a successful exchange resets the page through clearInputState. Scanning runs a
 * camera permission request first, and the scanned text comes back through onActivityResult.
 */
package com.melrato.app.activity.user.coupon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.qr.QRScanActivity;
import com.melrato.app.adapter.coupon.CouponAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.coupon.CouponContent;
import com.melrato.app.bean.coupon.CouponListResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.CouponApi;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.net.error.RxSchedulers;
import app.util.AnalyticsTracker;
import app.util.CodeInputFilter;
import app.util.KeyboardUtil;
import app.ui.address.PermissionRationaleDialog;
import app.permission.PermissionRequest;
import app.permission.listener.PermissionDeniedAction;
import app.permission.listener.PermissionDeniedListener;
import app.permission.listener.PermissionGrantedListener;
import app.permission.context.PermissionDeniedContext;
import app.permission.context.PermissionGrantedContext;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 兑换码
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener, CouponAdapter.SelectionListener, CouponAdapter.ClassClickListener {

    public Button searchButton, confirmButton;
    public EditText codeEditText;
    public CouponAdapter adapter;
    public ProgressBar progressBar;
    public View clearView, resultContainer;

    /**
     * Latest selection reported by the adapter through onSelectionChanged; the confirm click
     * builds the submitted id list from it.
     */
    public List<CouponContent> couponItems;
    public RecyclerView recyclerView;

    /**
     * Retrofit service for lookup and exchange, created from ApiClient's Retrofit when the
     * activity object is built.
     */
    public CouponApi apiService = ApiClient.getRetrofit().create(CouponApi.class);

    public int couponMode; //券码来源，0输入 1扫码
    /**
     * Set only after a successful lookup, so it holds the last code the server accepted, not
     * whatever the box shows now; clearInputState empties it.
     */
    public String couponCode; //券码

    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult acts only on
     * a result with this code and RESULT_OK.
     */
    public static final int SCAN_REQUEST_CODE = 817;

    /**
     * 调用系统相机进行扫二维码
     */
    private void requestCameraPermission() {
        // Asks for camera access; the scanner opens only from the callback when every requested
        // permission is granted, so a partial or refused grant leaves the page unchanged.
        PermissionRequest.with(this)
                .permission(Manifest.permission.CAMERA)
                .rationale(new PermissionDeniedListener() {
                    @Override
                    public void showRationale(PermissionGrantedContext context, List<String> permissions) {
                        // Rationale dialog: only the negative button gets a listener here, which
                        // dismisses it; the dialog is then passed to context.execute.
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                        // The content text is set only for a non-empty permission list; otherwise
                        // the dialog keeps what its constructor gave it.
                        if (permissions.size() != 0) {
                            dialog.setContent(getString(R.string.permission_scan_icon));
                        }
                        context.execute(dialog);
                    }
                })
                .onDenied(new PermissionDeniedAction() {
                    @Override
                    public void onAction(PermissionDeniedContext context, List<String> permissions) {
                        // Shown after a refusal; it is built like the rationale dialog, but its
                        // positive button is labelled for settings.
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                        if (permissions.size() != 0) {
                            dialog.setContent(getString(R.string.permission_scan_icon));
                        }
                        context.execute(dialog);
                    }
                })
                .callback(new PermissionGrantedListener() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                        if (isAllGranted) {
                            Intent intent = new Intent(CouponActivity.this, QRScanActivity.class);
                            startActivityForResult(intent, SCAN_REQUEST_CODE);
                        }
                    }
                });
    }

    /**
     * Resets the page to its empty state. Clearing the text also fires afterTextChanged, which
     * hides the clear button and disables search. couponCode and couponMode go back to empty and
     * input, so a later confirm stops at its empty-code guard.
     */
    private void clearInputState() {
        codeEditText.setText("");
        couponCode = "";
        couponMode = 0;

        resultContainer.setVisibility(View.INVISIBLE);
        confirmButton.setEnabled(false);
    }

    /**
     * Looks up and wires the views; onCreate calls it right after setContentView, since every
     * findViewById here needs that layout. Both buttons start disabled: search waits for text, and
     * confirm waits for the adapter's selection.
     */
    private void bindViews() {
        searchButton = (Button) findViewById(R.id.btn_search);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        codeEditText = (EditText) findViewById(R.id.et_edtitext);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        clearView = findViewById(R.id.rl_clear);
        resultContainer = findViewById(R.id.container);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());

        adapter = new CouponAdapter(this);
        adapter.setSelectionListener(this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

        searchButton.setEnabled(false);
        confirmButton.setEnabled(false);

        // The keyboard is opened 200 ms after binding rather than at once.
        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(codeEditText, activity);
            }
        }, 200);

        // AllCaps upper-cases typed or pasted letters before CodeInputFilter sees them, because
        // filters run in array order.
        codeEditText.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new CodeInputFilter()
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. Emptying the box hides the old result and
                // disables confirm but leaves couponCode as it was. Non-empty text only enables
                // search and never shows the result container again.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearView.setVisibility(View.GONE);
                    searchButton.setEnabled(false);

                    resultContainer.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(false);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                }
            }
        });

        findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                requestCameraPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and results for other request codes are ignored.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final String url = data.getStringExtra("result");

            // 保证输入的合法性
            try{
                // Everything after the first code= in the scanned text becomes the code: for
                // ...?code=AB12 the lookup gets AB12 with mode 1. Text without code=, or with
                // nothing after it, shows the invalid-QR toast, and so does any exception while
                // reading the result.
                if (url.contains("code=")) {
                    String code = url.substring(url.indexOf("code=") + 5);
                    if (!TextUtils.isEmpty(code)) {
                        queryCoupon(code, 1);
                        return;
                    }
                }
                App.getInstance().showToastIcon("无效的二维码", Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToastIcon("无效的二维码", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        bindViews();

        // 进入兑换码页面
        AnalyticsTracker.INSTANCE.trackEvent(this, "进入兑换码页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(codeEditText, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtil.hideKeyboard(codeEditText, this);
    }

    /**
     * Looks up code; mode is 1 for a scan and 0 for typed input and is sent to the server. A scan
     * clears the box first, which through afterTextChanged also hides any previous result. Search
     * stays disabled and the progress bar visible until onNext or onError turns them back.
     */
    private void queryCoupon(final String code, final int mode) {
        if (mode == 1) {
            codeEditText.setText("");
            searchButton.setEnabled(false);
        } else {
            searchButton.setEnabled(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(0);
        apiService.getCouponsForItems(code, mode).compose(bindLifecycle())
                .compose(RxSchedulers.<CouponListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CouponListResponse>(activity) {
                    @Override
                    public void onNext(CouponListResponse result) {
                        super.onNext(result);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setEnabled(true);

                        // Only code 1 stores the code and mode that confirm will use and shows the
                        // list. Any other code leaves the earlier couponCode in place and shows a
                        // toast mapped from the server message, with a generic fallback for
                        // unknown messages.
                        if (result.getCode() == 1) {
                            couponCode = code;
                            couponMode = mode;

                            // The adapter gets the items and the server's number limit; its
                            // selection reports then drive the confirm button.
                            adapter.updateCoupons(result.getCoupon_items(), result.getNumber_limit());

                            resultContainer.setVisibility(View.VISIBLE);

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("查询方式", mode == 1 ? "扫码查询" : "输入查询");
                            AnalyticsTracker.INSTANCE.trackEvent(CouponActivity.this, "兑换码查询成功", map);
                        } else {
                            String errorMsg = "提交失败";
                            final String msg = result.getMsg();
                            if ("coupon had been used".equals(msg)) {
                                errorMsg = "您的兑换码已经使用";
                            } else if ("no this coupon".equals(msg)) {
                                // The wrong-code text depends on the source, asking for a rescan
                                // or for the typed code to be checked.
                                errorMsg = mode == 1 ? "兑换码错误\n请重新扫码" : "兑换码错误\n请核实后重新输入";
                            }
                            App.getInstance().showToastIcon(errorMsg, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setEnabled(true);
                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_right:
                CouponHistoryActivity.start(activity);
                break;

            case R.id.rl_clear:
                clearInputState();
                break;

            // Search sends the trimmed box text as an input-mode lookup.
            case R.id.btn_search:
                KeyboardUtil.hideKeyboard(codeEditText, this);
                queryCoupon(codeEditText.getText().toString().trim(), 0);
                break;

            case R.id.btn_confirm:
                // Without a looked-up code the click is only tracked and nothing is sent. The
                // early return needs its own tracking call because it skips the one at the end.
                if (TextUtils.isEmpty(couponCode)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String selectedCoupons = "";
                // Builds a comma list of the selected ids: for ids 3 and 7 the loop yields 3,7,
                // and the substring drops the last comma to give 3,7.
                for (CouponContent item : couponItems) {
                    selectedCoupons += (item.getId() + ",");
                }
                selectedCoupons = selectedCoupons.substring(0, selectedCoupons.length() - 1);
                submitExchange(couponCode, selectedCoupons, couponMode);
                break;
        }
        // Every click handled by this listener is reported to analytics, the back click included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setStatusBarColor2(int resColor) {
        // The passed colour is ignored; the status bar always gets this fixed colour.
        super.setStatusBarColor2(Color.parseColor("#606573"));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    /**
     * 提交兑换码兑换
     */
    private void submitExchange(final String code, String ids, final int mode) {
        // Confirm is disabled while the exchange runs and enabled again on any reply or error; on
        // success clearInputState then disables it again.
        confirmButton.setEnabled(false);
        apiService.useCoupon(code, ids, mode)
                .compose(bindLifecycle())
                .compose(RxSchedulers.<ApiResponse>applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(activity) {
                    @Override
                    public void onNext(ApiResponse result) {
                        super.onNext(result);
                        confirmButton.setEnabled(true);
                        // Replies are checked in order. Code 1 is success. Code 0 with no message
                        // is shown as a course already redeemed. Any other reply with a message
                        // shows that message, translating the used-code one. A reply with neither
                        // falls back to a generic failure.
                        if (result.getCode() == 1) {
                            App.getInstance().showToastIcon("兑换成功", Toast.LENGTH_SHORT);
                            clearInputState();
                        } else if (result.getCode() == 0 && TextUtils.isEmpty(result.getMsg())) {
                            App.getInstance().showToastIcon("您已兑换过该课程\n请选择其他课程兑换", Toast.LENGTH_SHORT);
                        } else if (result.getMsg() != null) {
                            String failMsg;
                            if ("coupon had been used".equals(result.getMsg())) {
                                failMsg = "您的兑换码已经使用";
                            } else {
                                failMsg = result.getMsg();
                            }
                            App.getInstance().showToastIcon(failMsg, Toast.LENGTH_SHORT);
                        } else {
                            App.getInstance().showToastIcon("兑换失败", Toast.LENGTH_SHORT);
                        }

                        // 埋点：兑换码兑换；兑换结果
                        HashMap<String, Object> map = new HashMap<>();
                        // Analytics records only success or failure, decided by code 1.
                        map.put("兑换结果", result.getCode() == 1 ? "兑换成功" : "兑换失败");
                        AnalyticsTracker.INSTANCE.trackEvent(CouponActivity.this, "兑换码兑换", map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        confirmButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void onSelectionChanged(List<CouponContent> selectedItems, boolean selectionComplete) {
        this.couponItems = selectedItems;
        // Confirm is enabled exactly when the adapter passes selectionComplete as true. The list
        // kept here is what the confirm click submits.
        confirmButton.setEnabled(selectionComplete);
    }

    @Override
    public void onClassClick(int roomId) {
        // Opens the course page for the tapped item, passing roomId as text and an empty second
        // argument.
        LiveClassDetailAty.openLiveCourseDetail(activity, String.valueOf(roomId), "");
    }
}
