/*
 * Shows a form for a delivery address (recipient name, mobile number, province/city/district
 * region and a detail line) and sends it through AddressApi, either as a new address or as an
 * update of one passed in through launch. initViews reads the optional intent extra, wires the
 * views and, in edit mode, fills the form. Every text watcher and the region picker call
 * updateConfirmState, which enables confirm only while all six values are non-blank. Confirm runs
 * submitAddress, which checks the values again, calls the API and, on response code 1, opens
 * DeliveryListAty and finishes. Back goes through checkUnsavedChanges, which may hold the exit
 * behind a dialog.
 */
package com.melrato.app.activity.user.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.afollestad.materialdialogs.DialogAction;
import app.api.AddressApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.CodeInputFilter;
import app.ui.address.AddressPicker;
import com.google.gson.Gson;

public class CreateDeliveryAddressAty extends BaseActivity implements View.OnClickListener {

    public TitleBar titleBar;
    public TextView tipView;
    public EditText nameEdit;
    public EditText mobileEdit;
    public TextView cityView;
    public EditText detailEdit;
    public ImageView clearNameIcon;
    public ImageView clearMobileIcon;
    public ImageView clearDetailIcon;
    public Button confirmButton;
    public ZXProgressDialog progressDialog;

    /**
     * The region lives in these three fields, not in cityView's text; the picker writes them, and
     * updateConfirmState, checkUnsavedChanges and submitAddress read them.
     */
    public String province;
    public String city;
    public String district;
    /**
     * Non-null means edit mode. It picks the title and pre-fills the form, and in submitAddress it
     * chooses updateAddress with its id over createAddress.
     */
    public DeliveryAddress address;
    private void initViews() {
        // When launch was given no address, no extra is put on the intent, so the field stays null
        // and the screen runs in create mode.
        if(getIntent().hasExtra("address")){
            this.address = (DeliveryAddress) getIntent().getSerializableExtra("address");
        }
        titleBar = findViewById(R.id.titleBar);
        // Chooses one title for editing an existing address and another for creating a new one.
        if(address != null){
            titleBar.setTitle("修改收货地址");
        }else{
            titleBar.setTitle("添加收货地址");
        }
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        tipView = findViewById(R.id.tv_tip);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile);
        cityView = findViewById(R.id.tv_city);
        detailEdit = findViewById(R.id.et_detail);
        clearNameIcon = findViewById(R.id.iv_clear_name);
        clearMobileIcon = findViewById(R.id.iv_clear_mobile);
        clearDetailIcon = findViewById(R.id.iv_clear_detail);
        confirmButton = findViewById(R.id.btn_confirm);

        // Starts disabled, so an empty create form cannot be submitted; only updateConfirmState
        // turns it on.
        confirmButton.setEnabled(false);
        // The length filter caps the detail line at 128 characters, checked as the user types or
        // pastes.
        detailEdit.setFilters(new InputFilter[]{new CodeInputFilter(), new InputFilter.LengthFilter(128)});

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A blank or whitespace-only entry hides the clear icon, which keeps its layout
                // space because it is INVISIBLE rather than GONE.
                if(TextUtils.isEmpty(editable.toString().trim())){
                    clearNameIcon.setVisibility(View.INVISIBLE);
                }else{
                    clearNameIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmState();
            }
        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable.toString().trim())) {
                    clearMobileIcon.setVisibility(View.INVISIBLE);
                }else{
                    clearMobileIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmState();
            }
        });

        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable.toString().trim())) {
                    clearDetailIcon.setVisibility(View.INVISIBLE);
                }else{
                    clearDetailIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmState();
            }
        });

        // All five views share this activity's onClick, which dispatches on the view id.
        confirmButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
        clearNameIcon.setOnClickListener(this);
        clearMobileIcon.setOnClickListener(this);
        clearDetailIcon.setOnClickListener(this);

        progressDialog = new ZXProgressDialog(this);

        if(address != null){
            nameEdit.setText(address.getName());
            mobileEdit.setText(address.getMobile());
            // The three parts are joined with no separator, so the view shows one run-on string
            // such as province then city then district.
            cityView.setText(address.getProvince() + address.getCity() + address.getDistrict());
            detailEdit.setText(address.getAddress());
            province = address.getProvince();
            city = address.getCity();
            district = address.getDistrict();
            // Needed because the setText calls above fire the watchers while province, city and
            // district are still null, so each watcher leaves confirm disabled. Only after the
            // fields are assigned can this call enable it.
            updateConfirmState();
        }
    }

    /**
     * Disables the button at the first blank value, in the order name, mobile, province, city,
     * district, detail. Text is trimmed first, so a name of "  " counts as empty.
     */
    private void updateConfirmState(){
        if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
            confirmButton.setEnabled(false);
            return;
        }

        if(TextUtils.isEmpty(mobileEdit.getText().toString().trim())){
            confirmButton.setEnabled(false);
            return;
        }

        if(TextUtils.isEmpty(province)){
            confirmButton.setEnabled(false);
            return;
        }

        if(TextUtils.isEmpty(city)){
            confirmButton.setEnabled(false);
            return;
        }

        if(TextUtils.isEmpty(district)){
            confirmButton.setEnabled(false);
            return;
        }

        if(TextUtils.isEmpty(detailEdit.getText().toString().trim())){
            confirmButton.setEnabled(false);
            return;
        }

        confirmButton.setEnabled(true);
    }

    /**
     * Returns true only when it has shown a dialog. Exiting is then left to the dialog buttons,
     * and onBackPressed stops.
     */
    private boolean checkUnsavedChanges(){
        boolean modified = false;

        // Edit mode writes the current form values into the same address object, so the result of
        // Gson().toJson must be taken before the setters run. The original is then restored from that
        // result, so a later call still compares against the saved values.
        if(address != null){//check modification of original address
            String oldStr = new Gson().toJson(address);
            address.setName(nameEdit.getText().toString().trim());
            address.setMobile(mobileEdit.getText().toString().trim());
            address.setProvince(province);
            address.setCity(city);
            address.setDistrict(district);
            address.setAddress(detailEdit.getText().toString().trim());
            String newStr = new Gson().toJson(address);
            // Only the field is pointed at a fresh copy rebuilt from the JSON, id included. The
            // object that came from the intent keeps the form values written above.
            address = new Gson().fromJson(oldStr, DeliveryAddress.class);
            // A disabled confirm button means some value is blank, so in edit mode an incomplete
            // form is never treated as modified and back exits without asking.
            if(confirmButton.isEnabled() && !oldStr.equals(newStr)){
                modified = true;
            }

            if(modified){//基础信息改变了，显示弹窗
                new MaterialDialog.Builder(this)
                        .content("信息有改动，是否保存改动？")
                        .positiveText("保存")
                        .negativeText("不保存")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // submitAddress runs its own checks, but they pass here because
                                // the modified flag required confirm to be enabled.
                                submitAddress();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        }else{
            // In create mode any single non-blank value is enough. For example, a name alone sets
            // modified even though confirm stays disabled.
            if(!TextUtils.isEmpty(nameEdit.getText().toString().trim())){
                modified = true;
            }

            if(!TextUtils.isEmpty(mobileEdit.getText().toString().trim())){
                modified = true;
            }

            // A region counts only when all three parts are set; the picker sets them together.
            if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)){
                modified = true;
            }

            if(!TextUtils.isEmpty(detailEdit.getText().toString().trim())){
                modified = true;
            }

            if (modified) {
                new MaterialDialog.Builder(this)
                        .content("退出后不保存已填写的内容，您确定退出本次编辑吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Discards the form. The negative button below only closes the
                                // dialog, so the user stays on the screen.
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        return modified;
    }

    @Override
    public void onBackPressed() {
        // When a dialog was shown, the default back handling is skipped; the dialog's buttons
        // either finish or submit.
        if (checkUnsavedChanges()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                Bundle bundle = null;
                // The picker is given the current region only when all three parts are set,
                // otherwise a null bundle.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                    bundle = new Bundle();
                    bundle.putString("prov", province);
                    bundle.putString("city", city);
                    bundle.putString("district", district);
                }
                AddressPicker dialog = new AddressPicker(this, bundle);
                dialog.show();
                // The listener is attached after show. Its parameters shadow the fields, hence the
                // explicit CreateDeliveryAddressAty.this writes.
                dialog.setOnAddressSelectedListener(new AddressPicker.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(String province, String city, String area) {
                        dialog.dismiss();
                        CreateDeliveryAddressAty.this.province = province;
                        CreateDeliveryAddressAty.this.city = city;
                        CreateDeliveryAddressAty.this.district = area;
                        cityView.setText(province + city + area);
                        updateConfirmState();
                    }
                });
                break;
            case R.id.iv_clear_name:
                // Clearing fires the name watcher, which hides the icon and disables confirm. The
                // other two clear buttons work the same way.
                nameEdit.setText("");
                break;
            case R.id.iv_clear_mobile:
                mobileEdit.setText("");
                break;
            case R.id.iv_clear_detail:
                detailEdit.setText("");
                break;
            case R.id.btn_confirm:
                submitAddress();
                break;
        }
        // Called after the switch, so every click is tracked, including ids the switch does not
        // handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reached from the confirm button and the save button of the edit-mode dialog. It repeats the
     * blank checks of updateConfirmState in the same order, but shows a toast for the first
     * missing value instead of only disabling the button.
     */
    private void submitAddress(){
        String name = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            App.getInstance().showToastIcon("请填写收件人姓名", Toast.LENGTH_SHORT);
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)){
            App.getInstance().showToastIcon("请填写收件人手机号", Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)){
            App.getInstance().showToastIcon("请选择省市地址", Toast.LENGTH_SHORT);
            return;
        }
        String detail = detailEdit.getText().toString().trim();
        if(TextUtils.isEmpty(detail)){
            App.getInstance().showToastIcon("请填写详细地址", Toast.LENGTH_SHORT);
            return;
        }

        // The progress dialog is dismissed in both the error and success callbacks, so it closes
        // whichever way the request ends.
        progressDialog.show();
        if(address != null){
            // Both API calls take the same arguments in the order name, province, city, detail,
            // mobile, district; the update call also takes the address id first.
            ApiClient.getInstance().create(AddressApi.class)
                    .updateAddress(address.getId(),name, province, city, detail, mobile, district)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.transformer())
                    .subscribe(new ZXSubscriberNew<ApiResponse>(this) {
                        @Override
                        public boolean consumeError(Throwable e) {
                            progressDialog.dismiss();
                            return false;
                        }

                        @Override
                        public void onSuccess(ApiResponse resp) {
                            progressDialog.dismiss();
                            // Only code 1 counts as success, and it opens the list screen before
                            // this one finishes. Any other code keeps the form open and shows the
                            // server's message.
                            if(resp.getCode() == 1){
                                DeliveryListAty.launch(CreateDeliveryAddressAty.this.context);
                                CreateDeliveryAddressAty.this.finish();
                            }else{
                                App.getInstance().showToastIcon(resp.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }else{
            ApiClient.getInstance().create(AddressApi.class)
                    .createAddress(name, province, city, detail, mobile, district)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.transformer())
                    .subscribe(new ZXSubscriberNew<ApiResponse>(this) {
                        @Override
                        public boolean consumeError(Throwable e) {
                            progressDialog.dismiss();
                            return false;
                        }

                        @Override
                        public void onSuccess(ApiResponse resp) {
                            progressDialog.dismiss();
                            if(resp.getCode() == 1){
                                DeliveryListAty.launch(CreateDeliveryAddressAty.this.context);
                                CreateDeliveryAddressAty.this.finish();
                            }else{
                                App.getInstance().showToastIcon(resp.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_delivery_address);
        // initViews reads the intent and looks up views, so it must run after setContentView.
        initViews();
    }

    /**
     * Pass null to open an empty form for a new address, or pass an existing address to edit it.
     */
    public static void launch(Context context, @Nullable DeliveryAddress address){
        Intent intent = new Intent(context, CreateDeliveryAddressAty.class);
        if(address != null){
            intent.putExtra("address", address);
        }
        context.startActivity(intent);
    }
}
