/*
 * Shows a bottom dialog for choosing a province, then a city, then a district. Three pages are
 * stacked in one container, and showTab makes one visible, starts that page's network load and
 * calls refreshSelection to update the tab labels, indicators and highlighted names. A tap in the
 * province list stores the name, clears city and district and opens the city tab; a city tap
 * clears the district and opens the district tab; a district tap reports all three to the
 * listener. The fields province, city, district and selectedTab are the state every step reads.
 */
package app.ui.address;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AddressApi;
import app.navigator.OnTitleClickListener;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import com.melrato.app.R;
import com.melrato.app.bean.address.DeliveryAddress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * 省市区三级地址选择控件
 */

public class AddressPicker implements View.OnClickListener {

    public Context context;
    public OnAddressSelectedListener listener;
    /**
     * Current choice at each level; null when the constructor got no extras, empty after a higher
     * level was re-chosen, and TextUtils.isEmpty treats both alike.
     */
    public String province;
    public String city;
    public String district;
    public View rootView;
    public FrameLayout container;

    public ProvincePage provincePage;
    public CityPage cityPage;
    public DistrictPage districtPage;
    /**
     * Created in show; null until then, which dismiss checks.
     */
    public DialogPlus popup;
    public View tabIndicator1;
    public View tabIndicator2;
    public View tabIndicator3;
    public TextView tvProvince;
    public TextView tvCity;
    public TextView tvDistrict;
    /**
     * Index of the visible page: 0 province, 1 city, 2 district.
     */
    public int selectedTab = 0;

    public class ProvincePage extends AddressPage {

        public ProvincePage(Context context) {
            super(context);
        }

        /**
         * Runs on every showTab(0); success replaces the adapter list, while an error only hides
         * the spinner and keeps the earlier list.
         */
        public void loadProvinces() {
            showLoading(true);
            api.getProvinces()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            showLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> list) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    public class CityPage extends AddressPage {

        /**
         * The load still in flight, if any; loadCities cancels it before starting the next.
         */
        public Subscription subscription;

        public CityPage(Context context) {
            super(context);
        }

        public void loadCities(String province) {
            showLoading(true);
            // A late answer for an earlier province must not replace this province's cities.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = api.getCities(province)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            showLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoading(false);
                            // The earlier province's cities must not stay selectable.
                            adapter.setItems(new ArrayList<DeliveryAddress>());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> list) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    public class DistrictPage extends AddressPage {

        public DistrictPage(Context context) {
            super(context);
        }

        /**
         * Queries by province and city together; each call starts a fresh request, and only a
         * successful result replaces the list.
         */
        public void loadDistricts(String province, String city) {
            showLoading(true);
            api.getDistricts(province, city)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            showLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> list) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Base of the three pages: one inflated list with its own adapter, spinner and API client,
     * which subclasses fill through adapter.setItems followed by notifyDataSetChanged.
     */
    public class AddressPage {
        public Context context;
        public View pageView;
        public AddressAdapter adapter;
        public AddressApi api = ApiClient.getRetrofit().create(AddressApi.class);
        public RecyclerView recyclerView;
        public ProgressBar progressBar;

        public AddressPage(Context context) {
            this.context = context;
            // Inflated without a parent so the picker can add it to its container later; the
            // layout must hold the recyclerView and progressBar ids for the next lines to work.
            pageView = LayoutInflater.from(context).inflate(R.layout.layout_address_picker_page, null);
            recyclerView = pageView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new AddressAdapter();
            recyclerView.setAdapter(adapter);
            progressBar = pageView.findViewById(R.id.progressBar);
        }

        public AddressAdapter getAdapter() {
            return this.adapter;
        }

        public View getView() {
            return this.pageView;
        }

        public void showLoading(boolean isShow) {
            progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Reads an asset file as text with its lines joined without line breaks, so "a" and "b" on two
     * lines give "ab"; on an IOException it prints the trace and returns what was read so far.
     */
    public static String readAsset(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(fileName)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Keys prov, city and district preset the choice; missing keys become empty strings, and with
     * no extras the fields stay null. initView then picks the opening tab from them.
     */
    public AddressPicker(Context context, @Nullable Bundle extras) {
        this.context = context;
        if (extras != null) {
            province = extras.getString("prov", "");
            city = extras.getString("city", "");
            district = extras.getString("district", "");
        }
        initView();
    }

    /**
     * Shows the names of DeliveryAddress items, shades the one equal to selectedName and forwards
     * taps as positions to the listener.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        public List<DeliveryAddress> items = new ArrayList<>();
        public String selectedName;

        public OnTitleClickListener listener;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_cities_picker, parent, false);
            return new AddressViewHolder(view);
        }

        /**
         * Keeps the given list object itself; callers must call notifyDataSetChanged afterwards,
         * as the pages do.
         */
        public void setItems(List<DeliveryAddress> items) {
            this.items = items;
        }

        public void setSelectedName(String name) {
            this.selectedName = name;
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, final int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Matching is by name, so duplicate names in one list are all shaded; a null
            // selectedName matches nothing.
            if (items.get(position).getName().equals(selectedName)) {
                holder.itemView.setBackgroundResource(R.color.color_20000000);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
            }
        }
    }

    /**
     * 地址Holder
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Tapping a tab label reopens that level and reloads its list without clearing any choice;
        // the labels only get this listener in show.
        switch (v.getId()) {
            case R.id.tv_province:
                showTab(0);
                break;
            case R.id.tv_city:
                showTab(1);
                break;
            case R.id.tv_district:
                showTab(2);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds all views once at construction, so rootView exists before show wraps it in the
     * dialog.
     */
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_address_picker, null);
        container = rootView.findViewById(R.id.container);
        tabIndicator1 = rootView.findViewById(R.id.tab_indicator_1);
        tabIndicator2 = rootView.findViewById(R.id.tab_indicator_2);
        tabIndicator3 = rootView.findViewById(R.id.tab_indicator_3);

        tvProvince = rootView.findViewById(R.id.tv_province);
        tvCity = rootView.findViewById(R.id.tv_city);
        tvDistrict = rootView.findViewById(R.id.tv_district);

        provincePage = new ProvincePage(context);
        cityPage = new CityPage(context);
        districtPage = new DistrictPage(context);
        // All three pages share the container; only the visibility set in showTab decides which
        // one is seen.
        container.addView(provincePage.getView());
        container.addView(cityPage.getView());
        container.addView(districtPage.getView());

        provincePage.getAdapter().setListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // A new province makes the city and district below it stale, so both are cleared
                // before the city tab loads for it.
                province = provincePage.getAdapter().items.get(index).getName();
                city = "";
                district = "";
                showTab(1);
            }
        });
        cityPage.getAdapter().setListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // A new city clears only the district; the province stays as chosen.
                city = cityPage.getAdapter().items.get(index).getName();
                district = "";
                showTab(2);
            }
        });
        districtPage.getAdapter().setListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // The last level reports the full triple; the picker stays open, so closing it
                // through dismiss is up to the caller.
                district = districtPage.getAdapter().items.get(index).getName();
                if (listener != null) {
                    listener.onAddressSelected(province, city, district);
                }
            }
        });

        // With a preset province and city the district tab opens first and loads using them; with
        // only a preset province the city tab opens.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            showTab(2);
        } else if (!TextUtils.isEmpty(province)) {
            showTab(1);
        } else {
            showTab(0);
        }
    }

    /**
     * Syncs labels and list highlights with the current choice without notifying the adapters, so
     * new shading appears at the next rebind, such as the one after a page's load succeeds. A
     * lower label shows only when the level above has a value: with province set and city empty
     * the city label is visible but blank and the district label is invisible.
     */
    private void refreshSelection() {
        if (TextUtils.isEmpty(province)) {
            tvProvince.setText("");
            provincePage.getAdapter().setSelectedName("");
        } else {
            tvProvince.setText(province);
            provincePage.getAdapter().setSelectedName(province);
        }
        if (!TextUtils.isEmpty(province)) {
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(city);
            cityPage.getAdapter().setSelectedName(city);
        } else {
            tvCity.setVisibility(View.INVISIBLE);
            cityPage.getAdapter().setSelectedName("");
        }

        if (!TextUtils.isEmpty(city)) {
            tvDistrict.setVisibility(View.VISIBLE);
            tvDistrict.setText(district);
            districtPage.getAdapter().setSelectedName(district);
        } else {
            tvDistrict.setVisibility(View.INVISIBLE);
            districtPage.getAdapter().setSelectedName("");
        }

        // One indicator is visible for tab 0, 1 or 2; any other value leaves the indicators
        // unchanged.
        if (selectedTab == 0) {
            tabIndicator1.setVisibility(View.VISIBLE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (selectedTab == 1) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.VISIBLE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (selectedTab == 2) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wraps rootView in a cancelable bottom dialog and only then wires the tab label clicks.
     */
    public void show() {
        popup = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(rootView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .create();
        popup.show();

        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvDistrict.setOnClickListener(this);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the tab, shows only its page and starts its load with the names as they are at this
     * call, so the city load reads province and the district load reads province and city;
     * refreshSelection runs last so it sees the new selectedTab.
     */
    private void showTab(int tabIndex) {
        this.selectedTab = tabIndex;
        if (selectedTab == 0) {
            provincePage.getView().setVisibility(View.VISIBLE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.GONE);
            provincePage.loadProvinces();
        } else if (selectedTab == 1) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.VISIBLE);
            districtPage.getView().setVisibility(View.GONE);
            cityPage.loadCities(province);
        } else if (selectedTab == 2) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.VISIBLE);
            districtPage.loadDistricts(province, city);
        }
        refreshSelection();
    }

    /**
     * Does nothing before show has created the popup or once it is already closed.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Receives the final choice after a district is tapped, with province and city as chosen
     * earlier.
     */
    public interface OnAddressSelectedListener {

        // 当选择了地址时调用该方法
        void onAddressSelected(String province, String city, String district);
    }
}
