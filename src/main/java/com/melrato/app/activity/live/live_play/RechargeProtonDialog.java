/*
 * Shows a recharge sheet where the user picks a proton amount from 1 to 10 and a payment channel,
 * and hands the request to PaymentCallback. onCreate reads the balance and device type from the
 * arguments that newInstance builds, fills protonList and wires the adapter's click handler.
 * createContentView then binds the views, and onStart sizes the window as a full-width bottom
 * sheet on phones or a centred 350dp box on pads. The selection lives in selectedCount and
 * adapter.selectedPosition, which the item click handler updates and the pay buttons read. Static
 * and instance helpers show follow-up alerts for disabled, timed-out, failed and successful
 * payments.
 */
package com.melrato.app.activity.live.live_play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.user.proton.ProtonDetailActivity;
import com.melrato.app.widget.ZXBottomDialog;

import app.navigator.OnTitleClickListener;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeProtonDialog extends ZXBottomDialog {
    /**
     * Compared in onStart; any other string leaves the window's gravity and width as they were.
     */
    public static final String DEVICE_TYPE_PHONE = "phone";
    public static final String DEVICE_TYPE_PAD = "pad";
    public TextView protonText;
    public TextView priceText;
    public ImageView closeButton;
    public RecyclerView recycler;
    public ProtonCountAdapter adapter;
    public GridLayoutManager layoutManager;
    public LinearLayout wechatLayout;
    public LinearLayout alipayLayout;

    /**
     * Passed to show() by showDialog, so the fragment manager can find this dialog by tag.
     */
    public final String fragmentTag = "recharge_proton_dialog";

    /**
     * Balance read from the "proton" argument; shown in protonText and passed to
     * ProtonDetailActivity from the failed-payment alert.
     */
    public int protonCount;
    /**
     * Holds maxProtonCount options, ProtonOption(1) through ProtonOption(10); the adapter keeps
     * this same list instance as its items.
     */
    public final List<ProtonOption> protonList = new ArrayList<>();
    public final int maxProtonCount = 10;

    /**
     * Amount chosen by the user; 0 means nothing is picked, and both pay buttons then show a toast
     * instead of paying.
     */
    public int selectedCount;

    public String deviceType;

    public LinearLayout dialogLayout;

    public String pendingTag;

    public Long pendingTimestamp;

    /**
     * Stores the arguments that onCreate reads; if the dialog is built any other way,
     * getArguments() is null and onCreate throws.
     */
    public static RechargeProtonDialog newInstance(int proton, String deviceType) {
        RechargeProtonDialog rechargeProton = new RechargeProtonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("proton", proton);
        bundle.putString("deviceType", deviceType);
        rechargeProton.setArguments(bundle);
        return rechargeProton;
    }

    public PaymentCallback callback;

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default also yields "phone" when newInstance was given a null
        // deviceType.
        this.protonCount = getArguments().getInt("proton");
        this.deviceType = getArguments().getString("deviceType", DEVICE_TYPE_PHONE);
        this.selectedCount = 0;
        // Cleared first so that a repeated onCreate on the same instance does not append ten more
        // options.
        protonList.clear();
        for(int i = 0;i < maxProtonCount;i++){
            protonList.add(new ProtonOption(i+1));

        }
        adapter = new ProtonCountAdapter();
        // Set before any view holder exists, because onCreateViewHolder copies this listener into
        // each holder when it is created.
        adapter.setItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View itemview, int position) {
                //记录选中位置
                adapter.selectedPosition = position;
                // Example: tapping position 2 gives ProtonOption(3), so selectedCount becomes 3
                // and a later pay click requests 3 * 100 = 300.
                selectedCount = adapter.items.get(position).proton;
                //刷新价格
                priceText.setText(selectedCount + "");
                // A full refresh rebinds every row, so the previously highlighted row goes back to
                // the gray background.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setItems(protonList);
    }
    @Override
    public void onStart() {
        super.onStart();
        //设置 dialog 尺寸
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if(DEVICE_TYPE_PHONE.equals(deviceType)) {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if(DEVICE_TYPE_PAD.equals(deviceType)) {
            params.gravity = Gravity.CENTER;
            params.width = DensityUtils.dp2px(350.0F);
            //更改背景
            if(dialogLayout != null) dialogLayout.setBackground(getResources().getDrawable(R.drawable.bg_corner_white));
        }
        params.height = getDialogHeight();
        params.dimAmount = getDimAmount();
        window.setAttributes(params);
    }

    /**
     * 关闭弹窗
     */
    public void closeDialog() {
        dismiss();
    }

    /**
     * Only delegates; closeDialog and the close button both end up here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 充值停用提示
     */
    public static AlertDialog showRechargeDisabledDialog(Context context) {
        // Static, so callers can use it without a dialog instance; it returns the shown
        // AlertDialog so the caller can dismiss it later.
        return new AlertDialog.Builder(context).setTitle("质子充值停用")
                .setMessage("非常抱歉，质子充值功能暂停使用，可以通过其它途径获取质子，详情请访问质子管理页面。")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 支付超时提示
     */
    public void showPayTimeoutDialog(Context context) {
        new AlertDialog.Builder(context).setTitle("支付失败")
                .setMessage("未在30分钟内完成支付。")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 支付未完成提示
     */
    public void showPayFailedDialog(final Context context) {
        // context is final because the positive-button listener uses it to open the detail page.
        new AlertDialog.Builder(context).setTitle("支付失败")
                .setMessage("未完成支付，如有疑问可在【质子管理】页面查看充值记录。")
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("质子管理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes protonCount, the balance given when the dialog was created, not a
                        // refreshed value.
                        ProtonDetailActivity.start(context, protonCount);
                    }
                }).show();
    }

    /**
     * 支付成功提示
     */
    public void showPaySuccessDialog(Context context) {
        // The callback runs first, before the alert appears; setCancelable(false) below makes the
        // button the only way to close the alert.
        if (callback != null) {
            callback.onSuccess();
        }
        new AlertDialog.Builder(context).setTitle("支付成功")
                .setMessage("已顺利完成支付！")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container){
        // Inflated without attaching to the container; bindViews runs before the view is returned
        // so that the listeners and dialogLayout are ready.
        View view = inflater.inflate(R.layout.layout_recharge_proton, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        super.show(fm, fragmentTag);
    }


    private void bindViews(View view) {
        protonText = view.findViewById(R.id.tv_proton);
        priceText = view.findViewById(R.id.tv_price);
        closeButton = view.findViewById(R.id.iv_close);

        recycler = view.findViewById(R.id.recyclerView);
        wechatLayout = view.findViewById(R.id.ll_wechat);
        alipayLayout = view.findViewById(R.id.ll_alipay);

        // Five columns, so the ten options form two rows.
        layoutManager = new GridLayoutManager(view.getContext(), 5);
        recycler.setLayoutManager(layoutManager);
        // adapter was built in onCreate, which runs before the content view is created.
        recycler.setAdapter(adapter);

        //设置质子数量
        protonText.setText(protonCount + "");
        //微信支付
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection and a callback set, both pay buttons are disabled before the
                // request so a second tap cannot send another one; with no callback nothing
                // happens and the buttons stay enabled.
                if (selectedCount > 0) {
                    if (callback != null) {
                        wechatLayout.setEnabled(false);
                        alipayLayout.setEnabled(false);
                        // The amount is the count times 100, which matches ProtonOption.price;
                        // "wx" is the channel key.
                        callback.onPayRequest(selectedCount * 100, "wx");
                    }
                }else {
                    App.getInstance().showToast("请选择您要购买的质子数");
                }

            }
        });
        //支付宝支付
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCount > 0) {
                    if (callback != null) {
                        wechatLayout.setEnabled(false);
                        alipayLayout.setEnabled(false);
                        // Same as the WeChat handler except for the "alipay" channel key.
                        callback.onPayRequest(selectedCount * 100, "alipay");
                    }
                }else {
                    App.getInstance().showToast("请选择您要购买的质子数");
                }
            }
        });

        //关闭弹窗
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Looked up last; onStart reads it to swap the background on pads.
        dialogLayout = view.findViewById(R.id.ll_dialog);
    }


    public class ProtonCountAdapter extends RecyclerView.Adapter<ProtonViewHolder> {
        public List<ProtonOption> items = new ArrayList<>();
        public OnTitleClickListener itemClickListener;

        /**
         * -1 means no row is highlighted; the click handler set up in onCreate changes it.
         */
        public int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<ProtonOption> items) {
            // Keeps the caller's list instance, so later changes to protonList appear after the
            // next notify.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public ProtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_proton, parent, false);
            ProtonViewHolder viewHolder = new ProtonViewHolder(view);
            // Each holder keeps the listener that was current at creation; later
            // setItemClickListener calls do not reach existing holders.
            viewHolder.setClickListener(itemClickListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ProtonViewHolder holder, int position) {
            holder.priceText.setText("¥ " + items.get(position).proton);
            holder.protonText.setText(items.get(position).price + "");
            // Only the row at selectedPosition gets the theme background and accent text colour;
            // every other row is reset, which recycled holders need.
            if(selectedPosition != position) {
                holder.setItemBackground(R.drawable.shape_round_bg_lightgray);
                holder.protonText.setTextColor(getResources().getColor(R.color.text_title));
            } else {
                holder.setItemBackground(R.drawable.shape_gift_bg_themecolor);
                holder.protonText.setTextColor(getResources().getColor(R.color.deep_accent_yellow));
            }
        }

        public void setItemClickListener(OnTitleClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    public class ProtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView priceText;
        public TextView protonText;
        public OnTitleClickListener clickListener;

        public ProtonViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            priceText = itemView.findViewById(R.id.tv_price);
            protonText = itemView.findViewById(R.id.tv_proton);
        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setItemBackground(int background) {
            itemView.setBackgroundResource(background);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                // getAdapterPosition gives the row's position at tap time, which the handler uses
                // as an index into adapter.items.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    /**
     * The pay buttons call onPayRequest with the count times 100 and a channel key;
     * showPaySuccessDialog calls onSuccess.
     */
    public interface PaymentCallback {
        void onSuccess();
        void onPayRequest(int money, String params);
    }


    public static class ProtonOption {
        public int price;
        public int proton;
        /**
         * Built from a 1-based index: ProtonOption(4) has proton 4 and price 400.
         */
        public ProtonOption(int index) {
            this.price = index * 100;
            this.proton = index;
        }
    }
}
