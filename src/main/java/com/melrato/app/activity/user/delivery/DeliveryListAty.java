/*
 * Lists the user's delivery addresses from AddressApi and lets each row be picked, made default,
 * edited or deleted. The list lives in addresses, which loadAddresses replaces on every onResume
 * and the inner AddressAdapter reads directly, so every change reaches the screen through
 * showAddresses. Setting a default either updates rows locally or finishes the page, while a
 * delete reloads from the server; both keep progressDialog up until the response or error arrives.
 * launch brings an existing instance forward so the edit page can return here.
 */
package com.melrato.app.activity.user.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.address.AddressListResponse;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.ZXProgressDialog;

import java.util.ArrayList;
import java.util.List;

import app.api.AddressApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;

/**
 * 收货地址列表：新增、编辑、删除、设为默认。
 * 确认订单页只使用默认地址（返回时重新读取），所以点选一条地址就是把它设为默认并返回。
 */
public class DeliveryListAty extends BaseActivity implements View.OnClickListener {

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ZXProgressDialog progressDialog;
    public AddressAdapter adapter;
    /**
     * Reassigned, not mutated, by loadAddresses; the adapter reads this field on each call, so the
     * new list is picked up after notifyDataSetChanged.
     */
    public List<DeliveryAddress> addresses = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("收货地址");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // One dialog shared by setDefault and deleteAddress; each dismisses it in both onNext and
        // onError.
        progressDialog = new ZXProgressDialog(this);
    }

    @Override
    public void onResume() {
        // onResume also follows onCreate, so this single call covers the first load as well.
        super.onResume();
        // 新增或编辑后回到本页时重新加载
        loadAddresses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            // Passes no address, where a row's edit button passes that row's address.
            CreateDeliveryAddressAty.launch(this, null);
        }
    }

    private void loadAddresses() {
        ApiClient.getRetrofit().create(AddressApi.class)
                .getAddressList()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<AddressListResponse>ioToMain())
                .subscribe(new ZXSubscriber<AddressListResponse>() {
                    @Override
                    public void onNext(AddressListResponse response) {
                        super.onNext(response);
                        // Code 1 with data counts as success; any other code, or null data,
                        // empties the list and toasts the server message, so the page shows its
                        // empty view.
                        if (response.getCode() == 1 && response.data != null) {
                            // Copied into a fresh ArrayList so the page holds a list separate from
                            // the response object.
                            addresses = new ArrayList<>(response.data.getAddresses());
                        } else {
                            addresses = new ArrayList<>();
                            App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                        // Runs on both branches so a failed load also updates the empty view.
                        showAddresses();
                    }
                });
    }

    private void showAddresses() {
        // Full rebind each time, since the list may have been swapped entirely.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 点选地址：设为默认后返回；已是默认地址时直接返回。
     */
    private void chooseAddress(DeliveryAddress address) {
        // is_default 1 marks the default address; any other value is treated as not default.
        if (address.getIs_default() == 1) {
            finish();
            return;
        }
        setDefault(address, true);
    }

    private void setDefault(final DeliveryAddress address, final boolean finishAfter) {
        progressDialog.show();
        ApiClient.getRetrofit().create(AddressApi.class)
                .setDefaultAddress(address.getId())
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<ApiResponse>ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        progressDialog.dismiss();
                        // On a non-1 code nothing changes locally and the page stays open.
                        if (response.getCode() != 1) {
                            App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                            return;
                        }
                        // From chooseAddress the page just closes; the local rows are not updated
                        // first.
                        if (finishAfter) {
                            finish();
                            return;
                        }
                        // Marks the chosen row 1 and every other row 0 by id, without a reload:
                        // choosing id 7 among rows 3, 7, 9 yields 0, 1, 0.
                        for (DeliveryAddress item : addresses) {
                            item.is_default = item.getId() == address.getId() ? 1 : 0;
                        }
                        showAddresses();
                    }
                });
    }

    private void confirmDelete(final DeliveryAddress address) {
        // Delete runs only from the positive button; cancelling sends no request.
        new MaterialDialog.Builder(this)
                .content("确定删除该收货地址吗？")
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        deleteAddress(address);
                    }
                })
                .show();
    }

    private void deleteAddress(final DeliveryAddress address) {
        progressDialog.show();
        ApiClient.getRetrofit().create(AddressApi.class)
                .deleteAddress(address.getId())
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<ApiResponse>ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        progressDialog.dismiss();
                        if (response.getCode() == 1) {
                            // 删除默认地址后服务器可能改选其他默认地址，重新加载
                            loadAddresses();
                        } else {
                            App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        @NonNull
        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_delivery_address, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
            // Final so the click listeners capture this row's address; listeners are reset on
            // every bind, so a recycled row never acts on the address it showed before.
            final DeliveryAddress address = addresses.get(position);
            holder.nameText.setText(address.getName());
            holder.mobileText.setText(address.getMobile());
            holder.addressText.setText(address.getFullAddress());
            boolean isDefault = address.getIs_default() == 1;
            holder.defaultTag.setVisibility(isDefault ? View.VISIBLE : View.GONE);
            holder.setDefaultText.setText(isDefault ? "默认地址" : "设为默认");
            // Disabled on the default row, so its set-default tap is ignored while the text reads
            // 默认地址.
            holder.setDefaultText.setEnabled(!isDefault);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row tap goes through chooseAddress, which may finish the page.
                    chooseAddress(address);
                }
            });
            holder.setDefaultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefault(address, false);
                }
            });
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateDeliveryAddressAty.launch(DeliveryListAty.this, address);
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(address);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
    }

    /**
     * Looks up the row's seven views once per holder so binding only sets values.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView mobileText;
        public TextView addressText;
        public TextView defaultTag;
        public TextView setDefaultText;
        public TextView editText;
        public TextView deleteText;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            mobileText = itemView.findViewById(R.id.tv_mobile);
            addressText = itemView.findViewById(R.id.tv_address);
            defaultTag = itemView.findViewById(R.id.tv_default);
            setDefaultText = itemView.findViewById(R.id.tv_set_default);
            editText = itemView.findViewById(R.id.tv_edit);
            deleteText = itemView.findViewById(R.id.tv_delete);
        }
    }

    public static void start(Context context) {
        // Starts with no intent flags, unlike launch.
        context.startActivity(new Intent(context, DeliveryListAty.class));
    }

    /**
     * 保存地址后回到已打开的列表（没有时新开一个），列表在 onResume 中刷新。
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DeliveryListAty.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the pages above it
        // finished and is reused through onNewIntent rather than recreated, then resumes and
        // reloads.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
