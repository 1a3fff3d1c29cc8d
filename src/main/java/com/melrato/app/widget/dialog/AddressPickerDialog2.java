/*
 * Lets the user pick a province, then a city, then a district in a full-height bottom dialog,
 * fetching each list from the address API and reporting the final choice through
 * OnAddressSelectedListener. setAddress has to be called before the dialog builds its views,
 * because bindViews passes its context to the three pages and uses the preset province to choose
 * the opening tab. The province, city and district fields are shared state: picking a higher level
 * clears the levels below it and moves to the next tab. showTab then reloads that tab's list from
 * the current values, and refreshViews redraws the header labels, the highlighted rows and the tab
 * indicator. Each page holds its own subscription, which is cancelled before every new load and
 * when the view is destroyed.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.widget.ZXBottomFullDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.AddressApi;
import app.net.error.RxSchedulers;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class AddressPickerDialog2 extends ZXBottomFullDialog implements View.OnClickListener {

    public View modalView;

    public String province;
    public String city;
    public String district;
    public View tabIndicator1;
    public View tabIndicator2;
    public View tabIndicator3;

    public TextView provinceView;
    public TextView cityView;
    public TextView districtView;

    public FrameLayout container;
    /**
     * 0 is province, 1 is city and 2 is district; showTab and refreshViews react only to these
     * three values.
     */
    public int currentTab = 0;
    public OnAddressSelectedListener listener;
    /**
     * Set by setAddress and used to build the pages, so it must be non-null before
     * createContentView runs.
     */
    public Context context;

    public ProvincePage provincePage;
    public CityPage cityPage;
    public DistrictPage districtPage;
    public View rootView;

    /**
     * Only stores the values; they are read when the content view is built, to choose the opening
     * tab and the highlighted rows.
     */
    public void setAddress(Context context, String province, String city, String district) {
        this.context = context;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private void bindViews(View root) {
        modalView = root.findViewById(R.id.modal);
        container = (FrameLayout) root.findViewById(R.id.container);
        tabIndicator1 = root.findViewById(R.id.tab_indicator_1);
        tabIndicator2 = root.findViewById(R.id.tab_indicator_2);
        tabIndicator3 = root.findViewById(R.id.tab_indicator_3);
        provinceView = (TextView) root.findViewById(R.id.tv_province);
        cityView = (TextView) root.findViewById(R.id.tv_city);
        districtView = (TextView) root.findViewById(R.id.tv_district);
        provinceView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        districtView.setOnClickListener(this);

        // A tap on the dimmed area around the panel closes the dialog without reporting a
        // selection.
        modalView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The pages are created here, after setAddress, so each one inflates its layout with the
        // stored context.
        provincePage = new ProvincePage(context);
        cityPage = new CityPage(context);
        districtPage = new DistrictPage(context);
        // All three page views stay in the container; showTab switches between them by visibility
        // rather than by adding or removing views.
        container.addView(provincePage.getView());
        container.addView(cityPage.getView());
        container.addView(districtPage.getView());

        provincePage.getAdapter().setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new province makes any earlier city and district invalid, so both are cleared
                // before the city tab loads the cities for it.
                province = provincePage.getAdapter().getItems().get(position).getName();
                city = "";
                district = "";
                showTab(1);
            }
        });
        cityPage.getAdapter().setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking a city clears the district and opens the district tab for this province
                // and city.
                city = cityPage.getAdapter().getItems().get(position).getName();
                district = "";
                showTab(2);
            }
        });
        districtPage.getAdapter().setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The final step reports all three names; the dialog is not dismissed here, so
                // closing it is left to the listener.
                district = districtPage.getAdapter().getItems().get(position).getName();
                if (listener != null) {
                    listener.onAddressSelected(province, city, district);
                }
            }
        });

        // A preset province opens straight on the district tab. For example, setAddress(ctx, "A",
        // "B", "C") loads districts for A and B with C highlighted, while an empty province starts
        // at tab 0.
        if (!TextUtils.isEmpty(province)) {
            showTab(2);
        } else {
            showTab(0);
        }
    }



    /**
     * Called on every tab switch, so going back to a tab always refetches its list from the
     * current province and city before redrawing the headers.
     */
    private void showTab(int tab) {
        currentTab = tab;
        if (currentTab == 0) {
            provincePage.getView().setVisibility(View.VISIBLE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.GONE);
            provincePage.loadProvinces();
        } else if (currentTab == 1) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.VISIBLE);
            districtPage.getView().setVisibility(View.GONE);
            cityPage.loadCities(province);
        } else if (currentTab == 2) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.VISIBLE);
            districtPage.loadDistricts(province, city);
        }
        refreshViews();
    }

    /**
     * The city label appears once a province is set, and the district label once a city is set.
     * Otherwise they are INVISIBLE and keep their space. For example, province "X" with city ""
     * shows an empty city label and hides the district label. Each name passed to an adapter
     * decides which row is highlighted on the next bind.
     */
    private void refreshViews() {
        if (TextUtils.isEmpty(province)) {
            provinceView.setText("");
            provincePage.getAdapter().setSelectedName("");
        } else {
            provinceView.setText(province);
            provincePage.getAdapter().setSelectedName(province);
        }

        if (!TextUtils.isEmpty(province)) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(city);
            cityPage.getAdapter().setSelectedName(city);
        } else {
            cityView.setVisibility(View.INVISIBLE);
            cityPage.getAdapter().setSelectedName("");
        }

        if (!TextUtils.isEmpty(city)) {
            districtView.setVisibility(View.VISIBLE);
            districtView.setText(district);
            districtPage.getAdapter().setSelectedName(district);
        } else {
            districtView.setVisibility(View.INVISIBLE);
            districtPage.getAdapter().setSelectedName("");
        }

        // Only the indicator under the current tab is shown; the other two are GONE.
        if (currentTab == 0) {
            tabIndicator1.setVisibility(View.VISIBLE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.VISIBLE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (currentTab == 2) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_address_picker2, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each header label reopens its tab without clearing any fields, so jumping back to
        // provinces keeps the city and district until a new province is picked.
        int id = v.getId();
        if (id == R.id.tv_province) {
            showTab(0);
        } else if (id == R.id.tv_city) {
            showTab(1);
        } else if (id == R.id.tv_district) {
            showTab(2);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void showDialog(FragmentManager fm) {
        // Always uses the same fragment tag.
        super.show(fm, "AddressPickerDialog2");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The three pages are created together in bindViews, so checking one is enough; this skips
        // cancelling when they were never created.
        if (provincePage != null) {
            provincePage.cancelLoad();
            cityPage.cancelLoad();
            districtPage.cancelLoad();
        }
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }

    /**
     * First tab; its list does not depend on any earlier selection.
     */
    public class ProvincePage extends AddressPickerPage {

        public ProvincePage(Context context) {
            super(context);
        }

        public void loadProvinces() {
            setLoading(true);
            // Any earlier request is unsubscribed first, so a late response from it cannot
            // overwrite this list.
            cancelLoad();
            subscription = apiService.getProvinces()
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the progress bar is hidden and whatever list was shown
                            // before stays.
                            setLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> provinces) {
                            adapter.setItems(provinces);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    public class CityPage extends AddressPickerPage {

        public CityPage(Context context) {
            super(context);
        }

        /**
         * Fetches the cities for the given province name; called with the dialog's current
         * province.
         */
        public void loadCities(String province) {
            setLoading(true);
            cancelLoad();
            subscription = apiService.getCities(province)
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                            // A failed city load empties the list, so cities from a previously
                            // chosen province are not left on screen.
                            adapter.setItems(new ArrayList<DeliveryAddress>());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> cities) {
                            adapter.setItems(cities);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    public class DistrictPage extends AddressPickerPage {

        public DistrictPage(Context context) {
            super(context);
        }

        /**
         * The district query is keyed by both the province and the city names.
         */
        public void loadDistricts(String province, String city) {
            setLoading(true);
            cancelLoad();
            subscription = apiService.getDistricts(province, city)
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> districts) {
                            adapter.setItems(districts);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Shared base for the three pages: an inflated list with its own adapter and progress bar, its
     * own API service, and the subscription of its latest load.
     */
    public class AddressPickerPage {
        public Context context;
        public View rootView;
        public RecyclerView recyclerView;
        public AddressAdapter adapter;
        public ProgressBar progressBar;
        public AddressApi apiService = ApiClient.getRetrofit().create(AddressApi.class);
        public Subscription subscription;


        public AddressPickerPage(Context context) {
            this.context = context;
            // Inflated without a parent; bindViews later adds the view to the dialog's container.
            rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_address_picker_page, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            adapter = new AddressAdapter();
            recyclerView.setAdapter(adapter);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }

        public AddressAdapter getAdapter() {
            return adapter;
        }

        /**
         * Shows the progress bar while loading and removes it from layout when done.
         */
        public void setLoading(boolean loading) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        /**
         * Does nothing when no load has started or the last subscription is already unsubscribed.
         */
        public void cancelLoad() {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }


        public View getView() {
            return rootView;
        }
    }


    /**
     * Rows show DeliveryAddress names; the highlighted row is found by matching names, not by
     * position.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        public List<DeliveryAddress> items = new ArrayList<>();
        public String selectedName;
        public OnTitleClickListener itemClickListener;

        public List<DeliveryAddress> getItems() {
            return items;
        }

        /**
         * Replaces the list reference itself, which must not be null because getItemCount calls
         * size on it. Callers call notifyDataSetChanged afterwards, as each page does.
         */
        public void setItems(List<DeliveryAddress> items) {
            this.items = items;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cities_picker, parent, false);
            return new AddressViewHolder(root);
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setOnItemClickListener(OnTitleClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(final AddressViewHolder vh, final int position) {
            vh.titleView.setText(items.get(position).getName());
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the position captured at bind time; the pages use it to index
                        // getItems.
                        itemClickListener.onItemClick(v, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            // Both branches set a background because a recycled row keeps the previous row's
            // background. While selectedName is null or empty, no named row matches.
            if (items.get(position).getName().equals(selectedName)) {
                vh.itemView.setBackgroundResource(R.color.color_20000000);
            } else {
                vh.itemView.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the single text view of a list row.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * 读取assets目录下文件的内容
     *
     * @param context  传入应用程序的上下文
     * @param fileName 文件名
     * @return 文件内容
     */
    public static String readAssetFile(Context context, String fileName) {
        // Lines are appended without separators, so a file containing "a\nb" comes back as "ab".
        // On IOException the text read so far, possibly empty, is returned, and the reader is
        // closed in finally either way.
        String line = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }
}
