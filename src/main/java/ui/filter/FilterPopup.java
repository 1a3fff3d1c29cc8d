/*
 * Shows a full-screen dimmed popup with a single-choice list of five transaction filters, and
 * reports the chosen one to a listener. The constructor builds a translucent container that fills
 * the window and puts a white RecyclerView at its top. The back key and taps on the dim area close
 * the popup. FilterAdapter owns the rows and the selected value. A row tap goes from
 * FilterViewHolder to the adapter's shared callback, which marks the row, hands its FilterItem to
 * the OnFilterSelectListener set through setListener, and dismisses the popup.
 */
package ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigator.OnTitleClickListener;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup extends PopupWindow {
	public RecyclerView recyclerView;

	/**
	 * The path is the value of the filter already in force. It must not be null, since the adapter
	 * calls equals on it to mark the matching row.
	 */
	public FilterPopup(Context context, String path){
		container = new LinearLayout(context);
		container.setBackgroundColor(Color.parseColor("#90000000"));
		container.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams container_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(container_params);

		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
		// Wrap-content height keeps the list only as tall as its rows, which leaves the rest of
		// the container as the dim tap-to-close area.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		recyclerView.setLayoutParams(params);
		container.addView(recyclerView);

		setContentView(container);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup takes key events, so the back key reaches the container's key listener
		// rather than the activity behind it.
		setFocusable(true);
		setOutsideTouchable(true);

		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		container.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// Taps on the dim area below the list close the popup with no selection, because the row
		// views take taps on the rows first.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		FilterAdapter adapter = new FilterAdapter(path);
		recyclerView.setAdapter(adapter);
	}

	public LinearLayout container;
	public OnFilterSelectListener listener;

	/**
	 * Holds the five rows and the selected value. At most one row is marked selected, and none is
	 * when the path matches no row's value.
	 */
	public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

		public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Rejects positions outside the list, including the -1 that getAdapterPosition
				// gives for a row that is no longer bound.
				if (position < 0 || position >= items.size()){
					return;
				}
				selectItem(position);
				// The listener fires and the popup closes even when the tapped row was already
				// selected.
				if (FilterPopup.this.listener != null){
					FilterPopup.this.listener.onFilterSelected(items.get(position));
				}
				dismiss();
			}
		};

		public List<FilterItem> items = new ArrayList<>();
		public String selectedValue;

		/**
		 * Builds the rows in display order. For example, path "withdraw" marks only the third row,
		 * and a path matching no value leaves every row unmarked.
		 */
		public FilterAdapter(String path) {
			this.selectedValue = path;
			String[] map = new String[]{"全部", "充值", "提现", "消费", "退费",};
			FilterItem init = new FilterItem();
			init.label = map[0];
			init.value = "";
			init.selected = this.selectedValue.equals(init.value);
			FilterItem deposit = new FilterItem();
			deposit.label = map[1];
			deposit.value = "deposit";
			deposit.selected = this.selectedValue.equals(deposit.value);
			FilterItem withdraw = new FilterItem();
			withdraw.label = map[2];
			withdraw.value = "withdraw";
			withdraw.selected = this.selectedValue.equals(withdraw.value);
			FilterItem consumption = new FilterItem();
			consumption.label = map[3];
			consumption.value = "consumption";
			consumption.selected = this.selectedValue.equals(consumption.value);
			FilterItem refund = new FilterItem();
			refund.label = map[4];
			refund.value = "refund";
			refund.selected = this.selectedValue.equals(refund.value);

			this.items.add(init);
			this.items.add(deposit);
			this.items.add(withdraw);
			this.items.add(consumption);
			this.items.add(refund);
		}

		/**
		 * Moves the single selection to the given row and redraws every row. It does nothing for
		 * an out-of-range position, or when that row's value already equals selectedValue, so a
		 * repeated tap causes no redraw.
		 */
		public void selectItem(int position){
			if (position < 0 || position >= this.items.size()){
				return;
			}

			if (this.items.get(position).value.equals(this.selectedValue)){
				return;
			}
			for (int i = 0; i < this.items.size(); i++) {
				if (i == position){
					this.items.get(i).selected = true;
					this.selectedValue = this.items.get(i).value;
				}
				else{
					this.items.get(i).selected = false;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		@Override
		public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
			FilterItem item = items.get(position);
			holder.titleView.setText(item.label);
			holder.iconView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
		}

		@NonNull
		@Override
		public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_quark_detail_filter, parent, false);

			// Every holder shares the adapter's one click callback, which looks the item up by
			// position at click time.
			FilterViewHolder viewHolder = new FilterViewHolder(itemView);
			viewHolder.setListener(itemClickListener);
			return viewHolder;
		}
	}

	public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView titleView;
		public ImageView iconView;
		public OnTitleClickListener listener;
		public FilterViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tv_name);
			iconView = itemView.findViewById(R.id.iv_icon);
			itemView.setOnClickListener(this);
		}

		public void setListener(OnTitleClickListener listener) {
			this.listener = listener;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (listener != null){
				listener.onItemClick(v, getAdapterPosition());
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	/**
	 * One filter row. The label is the text shown, the value is compared with the selected path
	 * and handed to the listener, and the selected flag drives the check icon.
	 */
	public class FilterItem {
		public String label;
		public String value = "";
		public boolean selected;
	}

	public interface OnFilterSelectListener{
		void onFilterSelected(FilterItem data);
	}

	public void setListener(FilterPopup.OnFilterSelectListener listener) {
		this.listener = listener;
	}
}
