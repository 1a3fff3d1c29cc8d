/*
 * Builds a one-item order for a single sub-class and opens the order confirmation page with it,
 * passing everything as Bundle extras. The same price in cents is used as the item price, the
 * total and the amount to pay. The extras also carry whether the sub-class has begun or ended,
 * worked out from the current time.
 */
package app.shared.core.ui.order;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melrato.app.activity.payment.order.OrderConfirmAty;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.order.OrderCreateItem;
import com.melrato.app.bean.order.OrderCreateProductInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.PriceFormatter;

/**
 * 单节小课下单：把一节未购买的小课交给确认订单页（OrderConfirmAty）
 */
public class OrderLauncher {

    /**
     * @param price     小课价格（分）
     * @param subject   小课标题
     * @param whereFrom 下单入口
     */
    public static void launchOrder(Context context, int price, LiveSubClassLight subClass, String subject, String classId, int whereFrom) {
        OrderCreateItem item = new OrderCreateItem();
        item.product_id = subClass.getSubclass_id();
        item.product_type = 3;
        List<OrderCreateItem> items = new ArrayList<>();
        items.add(item);
        OrderCreateProductInfo productInfo = new OrderCreateProductInfo();
        productInfo.setProducts_info(items);
        productInfo.setClass_id(classId);
        // The price in cents is formatted for the order JSON, while the Bundle extras below keep
        // the raw int.
        productInfo.setPrice(PriceFormatter.format(price));

        // The current time in whole seconds, which is the unit the checks below compare against
        // begin_at and end_at.
        long now = System.currentTimeMillis() / 1000L;
        // 0 before begin_at, 1 from begin_at up to but not including end_at, and 2 from end_at on.
        // With begin 1000, end 2000 and now 1500, the result is 1.
        int status = now < subClass.getBegin_at() ? 0 : now < subClass.getEnd_at() ? 1 : 2;
        Bundle extras = new Bundle();
        extras.putStringArray("subclass_subjects", new String[]{subject});
        extras.putIntArray("subclass_price", new int[]{price});
        extras.putString("class_subject", subject);
        // The order goes to the page as a JSON string under this exact key.
        extras.putString("pruducts_info", new Gson().toJson(productInfo));
        extras.putInt("where_from", whereFrom);
        extras.putString("class_id", classId);
        extras.putBoolean("is_support_refund", true);
        extras.putBoolean("is_need_address", false);
        extras.putInt("status", status);
        // True once the sub-class has begun, whether or not it has ended.
        extras.putBoolean("has_started_or_finished_subclass", status != 0);
        extras.putBoolean("group_pay", false);
        extras.putInt("total_price", price);
        extras.putInt("need_pay_price", price);
        extras.putInt("subclass_count", 1);
        OrderConfirmAty.start(context, extras);
    }
}
