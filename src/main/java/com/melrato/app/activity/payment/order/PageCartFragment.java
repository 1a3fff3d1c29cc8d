/*
 * Loads one cart category from the server and flattens it into a mixed list of rows for a
 * RecyclerView, while tracking which goods are ticked. loadCart runs from onLazyLoad and turns
 * each GoodsInfo into a CartGoodsItem. It splits these into plain goods, union groups keyed by
 * union id, and invalid goods. Plain goods and groups are ordered together by newest cart time,
 * with invalid goods appended in a final section, and each section is wrapped in shadow and
 * divider rows. The click listener indexes the same items list to toggle the selection maps and
 * reports changes through CartChangeListener. goodsType comes from the arguments that newInstance
 * sets.
 */
package com.melrato.app.activity.payment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.cart.CartResponse;
import com.melrato.app.bean.cart.GoodsInfo;
import com.melrato.app.bean.cart.MaterialInfo;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;

import app.api.CartApi;
import app.net.error.RxSchedulers;
import payment.popup.PaymentFlags;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;
import app.network.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCartFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ShoppingCartAty.ItemAdapter adapter;
    /**
     * Flat row list in display order; click positions index into it. It holds CartGoodsItem,
     * UnionGroup, InvalidHeaderItem, ShadowItem and DividerItem objects.
     */
    public List<Object> items = new ArrayList<>();
    /**
     * Tick state per goods id while mode is 0; a missing key counts as unticked. Entries survive
     * reloads, except for goods that come back invalid.
     */
    public HashMap<String, Boolean> checkedGoods = new HashMap<>();
    /**
     * Tick state per goods id while mode is not 0; it is also filled by the invalid-header
     * select-all.
     */
    public HashMap<String, Boolean> editChecked = new HashMap<>();
    /**
     * Per union id flag that decides whether tapping a group's check box ticks or unticks all its
     * members; every group's flag is reset to false on each load.
     */
    public HashMap<String, Boolean> unionChecked = new HashMap<>();
    /**
     * Union descriptions from the last successful response, searched to find each member's
     * position within its union.
     */
    public List<GetUnionResponse.Data> unions;

    // 组装后的联报map
    public Map<String, List<ShoppingCartAty.CartGoodsItem>> unionGroups = new HashMap<>();

    public int validCount;   // 有效商品数量
    public int canBuyCount; // 可购买数量
    public ZXProgressFragDialog progressDialog;
    public View emptyView;
    /**
     * 0 means taps toggle checkedGoods for purchase; any other value means taps toggle
     * editChecked.
     */
    public int mode = 0;

    public int goodsType;

    /**
     * True only when goodsType is 5.
     */
    public boolean isLive = false;

    public CartChangeListener listener;

    /**
     * Set on the first response with code 1 and never reset in this class.
     */
    public boolean dataLoaded = false;

    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Negative positions are ignored before indexing into items.
            if (position < 0) return;
            Object item = items.get(position);
            if (item instanceof ShoppingCartAty.CartGoodsItem) {
                ShoppingCartAty.CartGoodsItem ci = (ShoppingCartAty.CartGoodsItem) item;
                // Invalid goods cannot be toggled one by one; they are only selected through the
                // invalid header row.
                if (ci.goodsInfo.getIs_invalid() == 1) return;
                if (view.getId() == R.id.ll_present) {
                    // 自己是赠送课程，当前不可点击
                    return;
                }
                if (mode == 0) {
                    // Disabled goods (canBuy false) only show a toast. A left_sub_price of 0 picks
                    // the course-ended message, and any other value picks the course-full message.
                    if (ci.disabled) {
                        String info = ci.goodsInfo.getLeft_sub_price() == 0 ? "课程已结束，不可勾选" : "课程已报满，不可勾选";
                        App.getInstance().showToast(info);
                        return;
                    }
                    // A missing entry reads as false, so the first tap ticks the goods. The null
                    // check comes before unboxing because unboxing a null Boolean would throw.
                    boolean selected = checkedGoods.get(ci.goodsId) != null && checkedGoods.get(ci.goodsId);
                    checkedGoods.put(ci.goodsId, !selected);
                } else {
                    boolean selected = editChecked.get(ci.goodsId) != null && editChecked.get(ci.goodsId);
                    editChecked.put(ci.goodsId, !selected);
                }

                if (listener != null) listener.onSelectionChanged();
            } else if (item instanceof ShoppingCartAty.InvalidHeaderItem) {
                // 全选失效商品
                editChecked.clear();
                // editChecked was just cleared, so any valid goods ticked for editing become
                // unticked and only invalid goods end up ticked.
                for (Object object : items) {
                    if (object instanceof ShoppingCartAty.CartGoodsItem) {
                        ShoppingCartAty.CartGoodsItem cgi = (ShoppingCartAty.CartGoodsItem) object;
                        if (cgi.goodsInfo.getIs_invalid() == 1) {
                            // 该商品失效
                            editChecked.put(cgi.goodsId, true);
                        }
                    }
                }
                if (listener != null) listener.onInvalidItemsSelected();
            } else if (item instanceof ShoppingCartAty.UnionGroup) {
                // 联报
                ShoppingCartAty.UnionGroup group = (ShoppingCartAty.UnionGroup) item;
                // The check icon toggles the whole group; a tap anywhere else on the group row
                // opens the union list.
                if (view.getId() == R.id.iv_check) {
                    // 全选/取消 联报的课程
                    if (unionGroups.containsKey(group.unionId)) {
                        List<ShoppingCartAty.CartGoodsItem> unionGoods = unionGroups.get(group.unionId);
                        for (ShoppingCartAty.CartGoodsItem cgi : unionGoods) {
                            // Every member is set to the opposite of the group's unionChecked
                            // flag. This listener never changes that flag itself, so only the load
                            // reset or the host decides which way the next tap goes.
                            checkedGoods.put(cgi.goodsId, !unionChecked.get(group.unionId));
                        }
                        if (listener != null) listener.onSelectionChanged();
                    }
                } else {
                    // 前往联报列表
                    if (unionGroups.containsKey(group.unionId)) {
                        // Collects the member goods ids in their current list order and opens
                        // UnionActivity with scene 2 and an empty string argument.
                        List<ShoppingCartAty.CartGoodsItem> list = unionGroups.get(group.unionId);
                        String[] goodsIds = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            goodsIds[i] = list.get(i).goodsId;
                        }
                        UnionActivity.startWithScene(getContext(), goodsIds, 2, "");
                    }
                }
            }
        }
    };

    private void showProgress(boolean show) {
        // Hiding before any dialog exists does nothing; the dialog is created lazily on the first
        // show and reused afterwards.
        if (!show && progressDialog == null) return;
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            progressDialog.show(getFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onLazyLoad() {
        loadCart();
    }

    private void loadCart() {
        // Shows progress, then requests the cart for goodsType; both onNext and onError hide the
        // progress dialog again.
        showProgress(true);
        ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl()).create(CartApi.class).getCartByType(goodsType).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<CartResponse>() {
            @Override
            public void onNext(CartResponse cartResponse) {
                super.onNext(cartResponse);
                showProgress(false);
                // Only code 1 rebuilds the rows; any other code toasts the server message and
                // keeps the previous items.
                if (cartResponse.getCode() == 1) {
                    dataLoaded = true;
                    // items is cleared so a reload replaces rows instead of appending them, while
                    // the selection maps are kept so ticks persist across reloads.
                    items.clear();
                    // unionGroups is rebuilt from scratch on each load. Its keys are union ids
                    // other than null and "0", and its values are the valid goods in each union,
                    // later sorted by groupIndex.
                    unionGroups.clear();
                    if (cartResponse.data != null) {
                        List<ShoppingCartAty.CartGoodsItem> goods = new ArrayList<>(); //商品
                        List<ShoppingCartAty.CartGoodsItem> invalidGoods = new ArrayList<>();   //失效商品
                        List<ShoppingCartAty.GoodsSortEntry> cartEntries = new ArrayList<>(); // 购物车商品列表

                        unions = cartResponse.data.getGoods_union();

                        for (GoodsInfo goodsInfo : cartResponse.data.getGoods_info()) {
                            ShoppingCartAty.CartGoodsItem cgi = new ShoppingCartAty.CartGoodsItem();
                            cgi.goodsId = goodsInfo.getGoods_id();
                            // Union ids are read only while the union-cart flag is on; otherwise
                            // every valid goods is treated as a plain item.
                            if (PaymentFlags.unionCartEnabled) {
                                cgi.unionId = goodsInfo.getUnion_id();
                            }

                            cgi.goodsInfo = goodsInfo;

                            //不可购买时禁止勾选
                            cgi.disabled = !goodsInfo.canBuy();

                            //资料总数量
                            if (goodsInfo.getMaterial().size() > 0) {
                                // Sums the quantities of material ids found in material_info. An
                                // id with no match adds nothing, and an id matching several
                                // entries adds once per match. Example: [{3:2},{7:1}] with both
                                // ids known gives quantity 3 and two MaterialInfo records.
                                int totalNum = 0;
                                List<Order3.MaterialInfo> MaterialInfo = new ArrayList<>();
                                for (Map<Integer, Integer> map : goodsInfo.getMaterial()) {
                                    for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                                        int id = entry.getKey();
                                        int num = entry.getValue();

                                        for (MaterialInfo mi : cartResponse.data.getMaterial_info()) {
                                            if (id == mi.getId()) {
                                                Order3.MaterialInfo m = new Order3.MaterialInfo();
                                                m.material_id = id;
                                                m.name = mi.getName();
                                                m.quantity = num;
                                                MaterialInfo.add(m);
                                                totalNum += num;
                                            }
                                        }
                                    }
                                }
                                cgi.quantity = totalNum;
                                cgi.goodsInfo.setMaterials_info(MaterialInfo);
                            }

                            // Invalid goods go to their own section and are removed from both
                            // selection maps, so stale ticks are dropped.
                            if (goodsInfo.getIs_invalid() == 1) {
                                invalidGoods.add(cgi);
                                // 失效商品不参与选择
                                if (checkedGoods.containsKey(cgi.goodsId))
                                    checkedGoods.remove(cgi.goodsId);
                                if (editChecked.containsKey(cgi.goodsId))
                                    editChecked.remove(cgi.goodsId);
                            } else {
                                // A null or "0" union id marks a plain goods item, which is
                                // ordered by its own in_cart_at as sort kind 1.
                                if (cgi.unionId == null || "0".equals(cgi.unionId)) {
                                    // 正常课程
                                    goods.add(cgi);
                                    ShoppingCartAty.GoodsSortEntry entry = new ShoppingCartAty.GoodsSortEntry(cgi.goodsInfo.getIn_cart_at(), 1, cgi.goodsId, cgi);
                                    cartEntries.add(entry);
                                } else {
                                    // 遍历union，找到classInfoIndex
                                    for (GetUnionResponse.Data union : unions) {
                                        // Sets groupIndex to the position of this goods' class_id
                                        // in the matching union's class_list, and leaves it unset
                                        // if no match is found. Example: class_list [A, B, C] with
                                        // class B gives 1.
                                        if (cgi.unionId.equals(union.getUnion_id())) {
                                            for (int i = 0; i < union.getClass_list().size(); i++) {
                                                GoodsInfo g = union.getClass_list().get(i);
                                                if (cgi.goodsInfo.getClass_id().equals(g.getClass_id())) {
                                                    cgi.groupIndex = i;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    // 参与联报分组
                                    List<ShoppingCartAty.CartGoodsItem> unions = unionGroups.get(cgi.unionId);
                                    // This local list is separate from the unions field; a new
                                    // list is created for the first member seen with each union
                                    // id.
                                    if (unions == null) {
                                        unions = new ArrayList<>();
                                    }
                                    unions.add(cgi);
                                    unionGroups.put(cgi.unionId, unions);
                                }
                            }
                        }


                        // Each union group enters the ordering as a single sort-kind-2 entry,
                        // timed by its most recently added member. Example: members added at 100
                        // and 250 give the group time 250.
                        if (unionGroups.size() > 0) {
                            for (Map.Entry<String, List<ShoppingCartAty.CartGoodsItem>> entry : unionGroups.entrySet()) {
                                long latestUpdateTime = 0;
                                List<ShoppingCartAty.CartGoodsItem> value = entry.getValue();
                                for (ShoppingCartAty.CartGoodsItem item : value) {
                                    if (item.goodsInfo.getIn_cart_at() > latestUpdateTime) {
                                        latestUpdateTime = item.goodsInfo.getIn_cart_at();
                                    }
                                }
                                ShoppingCartAty.GoodsSortEntry entry1 = new ShoppingCartAty.GoodsSortEntry(latestUpdateTime, 2, entry.getKey(), null);
                                cartEntries.add(entry1);
                            }
                        }

                        // 排序
                        Collections.sort(cartEntries, new Comparator<ShoppingCartAty.GoodsSortEntry>() {
                            @Override
                            public int compare(ShoppingCartAty.GoodsSortEntry o1, ShoppingCartAty.GoodsSortEntry o2) {
                                // Newest first, across plain goods and union groups together.
                                return Long.compare(o2.time, o1.time);
                            }
                        });

                        for (ShoppingCartAty.GoodsSortEntry cartEntry : cartEntries) {
                            // Each plain goods row sits between a top and a bottom ShadowItem.
                            if (cartEntry.sort == 1) {
                                // 单独的商品
                                items.add(new ShoppingCartAty.ShadowItem(5, 1));
                                items.add(cartEntry.item);
                                items.add(new ShoppingCartAty.ShadowItem(5, 0));
                            } else if (unionGroups.containsKey(cartEntry.unionId)) {
                                List<ShoppingCartAty.CartGoodsItem> unionItems = unionGroups.get(cartEntry.unionId);
                                if (unionItems != null) {
                                    Collections.sort(unionItems, new Comparator<ShoppingCartAty.CartGoodsItem>() {
                                        @Override
                                        public int compare(ShoppingCartAty.CartGoodsItem o1, ShoppingCartAty.CartGoodsItem o2) {
                                            // Orders the group's members by their position in the
                                            // union's class list.
                                            return o1.groupIndex - o2.groupIndex > 0 ? 1 : -1;
                                        }
                                    });
                                    // 联报的商品
                                    ShoppingCartAty.UnionGroup group = new ShoppingCartAty.UnionGroup();
                                    group.unionId = cartEntry.unionId;
                                    for (GetUnionResponse.Data union : cartResponse.data.getGoods_union()) {
                                        if (group.unionId.equals(union.getUnion_id())) {
                                            group.unionData = union;
                                            // The group is expanded only when the cart holds every
                                            // class in the union. Example: a class_list of 3 with
                                            // 2 members in the cart leaves it collapsed.
                                            group.expanded = union.getClass_list().size() == unionItems.size();
                                            break;
                                        }
                                    }
                                    // Reset on every load, so the next check-box tap on this group
                                    // ticks all of its members.
                                    unionChecked.put(group.unionId, false);
                                    items.add(new ShoppingCartAty.ShadowItem(5, 1));
                                    items.add(group);
                                    items.add(new ShoppingCartAty.DividerItem(1, 0, 0));
                                    for (ShoppingCartAty.CartGoodsItem item : unionItems) {
                                        // Every member takes the group's time, so all rows of one
                                        // group share the newest member's time.
                                        item.addTime = cartEntry.time;
                                        items.add(item);
                                    }
                                    items.add(new ShoppingCartAty.ShadowItem(5, 0));
                                }
                            }
                        }

                        // Invalid goods always follow all valid rows, ordered newest
                        // update_cart_at first. Each one is preceded by a divider, and all of them
                        // sit under one header that selects them all when tapped.
                        if (invalidGoods.size() > 0) {
                            // 对失效时间降序排列
                            Collections.sort(invalidGoods, new Comparator<ShoppingCartAty.CartGoodsItem>() {
                                @Override
                                public int compare(ShoppingCartAty.CartGoodsItem o1, ShoppingCartAty.CartGoodsItem o2) {
                                    return Long.compare(o2.goodsInfo.getUpdate_cart_at(), o1.goodsInfo.getUpdate_cart_at());
                                }
                            });
                            // 失效商品
                            ShoppingCartAty.InvalidHeaderItem invalidHeaderItem = new ShoppingCartAty.InvalidHeaderItem();
                            items.add(new ShoppingCartAty.ShadowItem(5, 1));
                            items.add(new ShoppingCartAty.DividerItem(1, 0, 0));
                            items.add(invalidHeaderItem);
                            for (ShoppingCartAty.CartGoodsItem cgi : invalidGoods) {
                                items.add(new ShoppingCartAty.DividerItem(1, 0, 0));
                                items.add(cgi);
                            }
                            items.add(new ShoppingCartAty.ShadowItem(5, 0));
                        }

                        // Union members count as valid, since only invalid goods are subtracted.
                        // Example: 10 goods with 3 invalid gives 7.
                        validCount = cartResponse.data.getGoods_info().size() - invalidGoods.size();
                        canBuyCount = cartResponse.data.getCanBuyCount();

                    }

                    // Runs even when data is null, so the host refreshes against the cleared rows;
                    // listener has to be set before a successful response arrives.
                    listener.onSelectionChanged();
                } else {
                    App.getInstance().showToast(cartResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showProgress(false);
            }
        });
    }

    /**
     * goodsType is stored in the arguments, so it is restored when the system recreates the
     * fragment.
     */
    public static PageCartFragment newInstance(int goodsType) {
        PageCartFragment fragment = new PageCartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("goods_type", goodsType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 2 when the key is absent; arguments must exist, as newInstance ensures.
        goodsType = getArguments().getInt("goods_type", 2);
        isLive = goodsType == 5;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.page_item_list_cart, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ShoppingCartAty.ItemAdapter();
        // Row clicks are reported to itemClickListener, which indexes the same items list that
        // loadCart fills.
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the live list rather than a copy, so it reflects later reloads.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * Host callbacks. onSelectionChanged fires after any tick change and after each successful
     * load. onInvalidItemsSelected fires after the invalid header selects all invalid goods.
     */
    public interface CartChangeListener {
        void onSelectionChanged();

        void onInvalidItemsSelected();
    }
}
