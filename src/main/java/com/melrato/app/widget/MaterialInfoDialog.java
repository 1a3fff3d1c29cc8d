/*
 * Bottom dialog that lists material names with their quantities. newInstance stores the list in
 * the arguments under "list". createContentView builds the white panel, wires the close icon and
 * sets up the RecyclerView. onActivityCreated then reads the list back and attaches a
 * MaterialAdapter that binds each entry to two text views.
 */
package com.melrato.app.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.order.Order3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialInfoDialog extends ZXBottomDialog {

    public RecyclerView recyclerView;

    public static class Item implements Parcelable {
        public String name;
        public int quantity;

        /**
         * Reads fields in the same order writeToParcel writes them: name, then quantity.
         */
        public Item(Parcel in) {
            name = in.readString();
            quantity = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(quantity);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Starts as an empty list; onActivityCreated replaces it with the list from the arguments.
     */
    public List<Order3.MaterialInfo> materials = new ArrayList<>(0);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the dialog having been built through newInstance, so that the arguments exist.
        // It also uses recyclerView, which createContentView must have assigned first.
        materials = (List<Order3.MaterialInfo>) getArguments().getSerializable("list");
        MaterialAdapter adapter = new MaterialAdapter();
        recyclerView.setAdapter(adapter);
    }


    public static MaterialInfoDialog newInstance(List<Order3.MaterialInfo> list) {
        Bundle bundle = new Bundle();
        // A List that does not implement Serializable fails this cast with a ClassCastException.
        bundle.putSerializable("list", (Serializable) list);
        MaterialInfoDialog dialog = new MaterialInfoDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_material_info, container, false);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float dp_5 = DensityUtils.dp2px(5.0F);
        // Corner radii come in x and y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded, by 5 dp.
        float[] outRadii = new float[]{dp_5, dp_5, dp_5, dp_5, 0, 0, 0, 0};
        background.setCornerRadii(outRadii);
        view.setBackground(background);

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                MaterialInfoDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A vertical linear layout manager is set here, before the adapter is attached in
        // onActivityCreated.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    public class MaterialAdapter extends RecyclerView.Adapter<MaterialViewHolder> {

        @Override
        public void onBindViewHolder(MaterialViewHolder holder, int position) {
            // Positions map directly onto materials, so the list must not change without notifying
            // the adapter.
            Order3.MaterialInfo item = materials.get(position);
            holder.nameView.setText(item.name);
            // Shows the quantity as "x " followed by the number, for example "x 3".
            holder.quantityView.setText("x " + item.quantity);
        }

        @Override
        public int getItemCount() {
            return materials.size();
        }

        @Override
        public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_material_info, parent, false);
            return new MaterialViewHolder(rootView);
        }
    }

    public static class MaterialViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView quantityView;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder: text1 for the name and text2 for the
            // quantity.
            nameView = (TextView) itemView.findViewById(R.id.text1);
            quantityView = (TextView) itemView.findViewById(R.id.text2);
        }
    }
}
