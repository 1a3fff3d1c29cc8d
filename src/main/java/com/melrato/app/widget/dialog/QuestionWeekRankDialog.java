/*
 * Shows a centered dialog listing weekly rank rows in a RecyclerView, where each row is a String
 * array of rank, name, score, time, count and a marker in slot 5. onCreate inflates the layout,
 * sets up the close button and creates the adapter. setRankItems then swaps the list and refreshes
 * it. The adapter draws crowns and colours for ranks 1 to 3 and a highlighted background for the
 * row marked "myself".
 */
package com.melrato.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ScreenUtil2;

import java.util.ArrayList;
import java.util.List;

public class QuestionWeekRankDialog extends Dialog {

    public RankAdapter adapter;
    /**
     * Each entry needs at least six elements, because onBindViewHolder reads indexes 0 to 5.
     */
    public List<String[]> rankItems = new ArrayList<>();

    public QuestionWeekRankDialog(@NonNull Context context) {
        // TransDialog is applied as the dialog's theme.
        super(context, R.style.TransDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_shuatibang_dialog, null);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                QuestionWeekRankDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
        // The width is 90% of the screen width, for example 972 px on a 1080 px wide screen, and
        // the height wraps the list.
        setContentView(view, new ViewGroup.LayoutParams((int) (0.9 * ScreenUtil2.getScreenSize(getContext()).x), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the list reference rather than copying it; adapter is assigned in onCreate, so this
     * needs the dialog to have been created first.
     */
    public void setRankItems(List<String[]> list){
        rankItems = list;
        adapter.notifyDataSetChanged();
    }

    public class RankViewHolder extends RecyclerView.ViewHolder{

        public View backgroundView;
        public ImageView crownImage;
        public TextView rankText;
        public TextView nameText;
        public TextView scoreText;
        public TextView timeText;
        public TextView countText;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.background);
            crownImage = itemView.findViewById(R.id.imageView);
            rankText = itemView.findViewById(R.id.text1);
            nameText = itemView.findViewById(R.id.text2);
            scoreText = itemView.findViewById(R.id.text3);
            timeText = itemView.findViewById(R.id.text4);
            countText = itemView.findViewById(R.id.text5);
        }
    }

    public class RankAdapter extends RecyclerView.Adapter<RankViewHolder>{

        @NonNull
        @Override
        public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shuangtibang_dialog, parent, false);
            return new RankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
            // A null entry is skipped and keeps whatever the recycled holder showed before.
            String[] rank = rankItems.get(position);
            if(rank == null){
                return;
            }
            // Resets drawables and name colour on every bind, because holders are recycled and may
            // carry a crown row's styling.
            holder.rankText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.nameText.setTextColor(Color.parseColor("#7e7e7f"));
            // The row marked "myself" always shows its rank as text with the highlight background,
            // even when the rank is 1 to 3.
            if("myself".equals(rank[5])){
                holder.backgroundView.setVisibility(View.VISIBLE);
                holder.rankText.setText(rank[0]);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.crownImage.setVisibility(View.GONE);
            }else{
                holder.backgroundView.setVisibility(View.GONE);
                String rankNumber = rank[0];
                // Ranks are compared as strings, so only exactly "1", "2" and "3" get crowns; for
                // example "01" falls through to plain text.
                if(rankNumber.equals("1")){
                    holder.crownImage.setImageResource(R.drawable.icon_crown_gold);
                    holder.nameText.setTextColor(Color.parseColor("#FFAC1B"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownImage.setVisibility(View.VISIBLE);
                }else if(rankNumber.equals("2")){
                    holder.crownImage.setImageResource(R.drawable.icon_crown_silver);
                    holder.nameText.setTextColor(Color.parseColor("#ABB9C2"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownImage.setVisibility(View.VISIBLE);
                }else if(rankNumber.equals("3")){
                    holder.crownImage.setImageResource(R.drawable.icon_crown_copper);
                    holder.nameText.setTextColor(Color.parseColor("#FF9763"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownImage.setVisibility(View.VISIBLE);
                }else{
                    // Any other rank is shown as text and the crown is hidden.
                    holder.rankText.setText(rankNumber);
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.crownImage.setVisibility(View.GONE);
                }
            }
            // Name, score, time and count are filled the same way whichever branch ran above.
            holder.nameText.setText(rank[1]);
            holder.scoreText.setText(rank[2]);
            holder.timeText.setText(rank[3]);
            holder.countText.setText(rank[4]);
        }

        @Override
        public int getItemCount() {
            // The count follows the current list, so an empty list shows no rows.
            return rankItems.size();
        }
    }
}
