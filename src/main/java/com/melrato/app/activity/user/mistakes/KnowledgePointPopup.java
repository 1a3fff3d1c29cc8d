/*
 * Full-screen popup that lists knowledge-point items and reports the one the user taps. setItems
 * copies the items into allItems and fills displayedItems with those whose wrong count is above
 * zero. The two buttons refill displayedItems either with everything or with that filter again,
 * and the adapter reads only from displayedItems. The selected id changes only highlight colours,
 * and a tap calls the listener without dismissing the popup. Touching outside the inner content
 * view, or pressing back, dismisses it.
 */
package com.melrato.app.activity.user.mistakes;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.bean.questions.WrongTreeItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointPopup extends PopupWindow {

    /**
     * Receives the id and name of the tapped row; nothing is sent while no listener is set.
     */
    public interface OnKnowledgePointSelectedListener {
        void onKnowledgePointSelected(String id, String name);
    }

    public View contentView;

    public SuperTextView allButton;

    public SuperTextView wrongButton;

    public RecyclerView recyclerView;

    public KnowledgePointAdapter adapter;

    /**
     * Rows currently shown, always taken from allItems in the same order and rebuilt by setItems
     * and by each button click.
     */
    public List<WrongTreeItem> displayedItems = new ArrayList<>();

    public List<WrongTreeItem> allItems = new ArrayList<>();

    public OnKnowledgePointSelectedListener listener;

    /**
     * The row whose id equals this string is drawn in the accent colour; a null value highlights
     * no row.
     */
    public String selectedId;

    public KnowledgePointPopup(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_mistakes_kno_points, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup's content receive key events, so the back-key listener below can
        // run.
        setFocusable(true);
        setOutsideTouchable(true);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Back closes the popup and is consumed; other keys pass through.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // The root layout fills the screen, so a tap that lands on it rather than on the inner
        // content counts as a tap outside and dismisses the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Consumes clicks on the content so they do not dismiss the popup
        contentView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        allButton = (SuperTextView) contentView.findViewById(R.id.button);
        wrongButton = (SuperTextView) contentView.findViewById(R.id.button2);

        // The initial look marks the wrong-only button as selected, matching the filter that
        // setItems applies.
        styleButton(allButton, false);
        styleButton(wrongButton, true);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Shows every item, including those with a wrong count of 0.
                displayedItems.clear();
                displayedItems.addAll(allItems);
                adapter.notifyDataSetChanged();

                styleButton(allButton, true);
                styleButton(wrongButton, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        wrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Keeps only items with a wrong count above 0, the same filter setItems uses.
                displayedItems.clear();
                for (WrongTreeItem item : allItems) {
                    if (item.getWrongNum() > 0) {
                        displayedItems.add(item);
                    }
                }
                adapter.notifyDataSetChanged();

                styleButton(allButton, false);
                styleButton(wrongButton, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new KnowledgePointAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Selected gives a light fill with accent text and border; unselected gives a white fill with
     * grey text and border.
     */
    private void styleButton(SuperTextView button, boolean selected) {
        button.setSolid(Color.parseColor(selected ? "#d6fcfa" : "#ffffff"));
        button.setTextColor(selected ? Color.parseColor("#59D1CC") : Color.parseColor("#afafaf"));
        button.setStrokeColor(selected ? Color.parseColor("#59D1CC") : Color.parseColor("#afafaf"));
    }

    public void setListener(OnKnowledgePointSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        // Rebinding all rows is what moves the highlight; the shown items stay the same.
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the filter to wrong-only, whatever button was chosen before: with wrong counts of 3,
     * 0 and 1, two rows show until the all button is pressed.
     */
    public void setItems(List<WrongTreeItem> items) {
        displayedItems.clear();
        allItems.clear();
        allItems.addAll(items);
        for (WrongTreeItem item : allItems) {
            if (item.getWrongNum() > 0) {
                displayedItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();

        styleButton(allButton, false);
        styleButton(wrongButton, true);
    }

    public class KnowledgePointAdapter extends RecyclerView.Adapter<KnowledgePointViewHolder> {

        @Override
        public KnowledgePointViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_mistakes_knwoledge_filter, viewGroup, false);
            return new KnowledgePointViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KnowledgePointViewHolder holder, final int position) {
            // A count of 0, which appears only under the all filter, leaves the count text blank
            // instead of showing "0".
            int wrongNum = displayedItems.get(position).getWrongNum();
            holder.nameView.setText(displayedItems.get(position).getName());
            if (wrongNum > 0) {
                holder.countView.setText(wrongNum + "");
            } else {
                holder.countView.setText("");
            }

            if (displayedItems.get(position).getId().equals(selectedId)) {
                holder.nameView.setTextColor(Color.parseColor("#59D1CC"));
                holder.countView.setTextColor(Color.parseColor("#59D1CC"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#5E5E5E"));
                holder.countView.setTextColor(Color.parseColor("#5E5E5E"));
            }

            // Passes the bound row's id and name to the listener, if one is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKnowledgePointSelected(displayedItems.get(position).getId(), displayedItems.get(position).getName());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return displayedItems.size();
        }
    }

    public static class KnowledgePointViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public TextView countView;

        public KnowledgePointViewHolder(View itemView) {
            super(itemView);
            // text1 holds the name and text2 the wrong count.
            nameView = (TextView) itemView.findViewById(R.id.text1);
            countView = (TextView) itemView.findViewById(R.id.text2);
        }
    }

}
