/*
 * Shows wrong-answer questions as swipeable RecyclerView rows, each revealing a delete button,
 * with an edit mode in which taps toggle a per-row check icon instead of opening the question.
 * Every view holder forwards clicks and swipe open/close events, tagged with its current adapter
 * position, to the adapter's two shared listener objects. Those listeners update the selected and
 * swiped flags stored in MistakeItem or call the external OnMistakeActionListener. Row state lives
 * in the items rather than the holders, so onBindViewHolder redraws check icons and swipe
 * enablement from those flags and editMode. selectAll, deselectAll, setEditMode and removeByIds
 * change state without notifying, so callers must refresh the list afterwards.
 */
package com.melrato.app.activity.user.mistakes;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.questions.WrongQuestionListResponse;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.daimajia.swipe.SimpleSwipeListener;
import app.navigator.OnTitleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MistakeListAdapter extends RecyclerView.Adapter<MistakeListAdapter.ItemVH> {

    public List<MistakeItem> items = new ArrayList<>();
    public boolean editMode = false;
    public boolean allSelected = false;
    public OnMistakeActionListener listener;

    /**
     * Keeps each item's swiped flag in step with its row's SwipeLayout, which is what
     * findOpenPosition later scans.
     */
    public OnSwipeStateListener swipeListener = new OnSwipeStateListener() {
        @Override
        public void onSwipeStateChanged(boolean open, int position) {
            // NO_POSITION is reported when the holder is no longer bound; indexing with it would
            // throw.
            if (position == RecyclerView.NO_POSITION) return;
            if (open) {
                items.get(position).swiped = true;
            } else {
                items.get(position).swiped = false;
            }
        }
    };

    /**
     * One handler shared by every holder: the delete button always goes to the action listener,
     * even in edit mode, while the content area and check icon both toggle selection in edit mode
     * or open the question otherwise.
     */
    public OnTitleClickListener clickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            if (pos == RecyclerView.NO_POSITION) return;
            MistakeItem item = items.get(pos);
            if (view.getId() == R.id.swipe_item_delete) { //handle item delete
                if (listener != null) {
                    listener.onItemDelete(pos, item.questionId);
                }
            } else { // handle item click
                if (editMode) {
                    // Only this row is redrawn, which is enough for onBindViewHolder to swap the
                    // check icon.
                    item.selected = !item.selected;
                    notifyItemChanged(pos);
                } else {
                    // An online value of 0 blocks opening: a toast is shown and the action
                    // listener is not called.
                    if (item.question.getOnline() == 0) {
                        App.getInstance().showToastIcon("非常抱歉,此题目已下线", Toast.LENGTH_SHORT);
                    } else {
                        if (listener != null) {
                            listener.onItemClick(pos, item.questionId);
                        }
                    }
                }
            }
        }
    };

    public void selectAll() {
        // allSelected records only the last bulk action; toggling single rows in clickListener
        // never updates it.
        this.allSelected = true;
        for (MistakeItem item : items) {
            item.selected = true;
        }
    }

    public void deselectAll() {
        this.allSelected = false;
        for (MistakeItem item : items) {
            item.selected = false;
        }
    }

    /**
     * Joins selected ids with leading commas, strips the first comma, then splits; for example,
     * selected ids 7 and 12 give ",7,12", then "7,12", then {"7","12"}.
     */
    public String[] getSelectedIds() {
        String questionIds = "";
        for (MistakeItem item : items) {
            if (item.selected) {
                questionIds = questionIds + "," + item.questionId;
            }
        }
        if (questionIds.startsWith(",")) {
            questionIds = questionIds.substring(1, questionIds.length());
        }
        // Needed because splitting an empty string would return a one-element array holding an
        // empty string rather than no ids.
        if (TextUtils.isEmpty(questionIds)) return new String[0];
        return questionIds.split(",");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setActionListener(OnMistakeActionListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mistakes_new, parent, false);
        ItemVH vh = new ItemVH(v);
        vh.setSwipeListener(swipeListener);
        vh.setClickListener(clickListener);
        return vh;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode clears every selection; entering it clears swiped flags so
        // findOpenPosition reports -1 while swiping is disabled by binding.
        if (!this.editMode) {
            deselectAll();
        } else {
            for (MistakeItem item : items) {
                if (item.swiped) {
                    item.swiped = false;
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later addItems and removeByIds modify that same list
     * object.
     */
    public void setItems(List<MistakeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<MistakeItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Drops every item whose questionId matches any entry of ids.
     */
    public void removeByIds(String[] ids) {
        Iterator<MistakeItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MistakeItem item = iterator.next();
            for (String id : ids) {
                if (id.equals(item.questionId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the index of the first item flagged as swiped, or -1 when none is.
     */
    public int findOpenPosition() {
        int i = 0;
        for (MistakeItem item : items) {
            if (item.swiped) return i;
            i ++;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final ItemVH holder, final int position) {
        final MistakeItem item = items.get(position);
        holder.nameView.setText(item.question.getText());
        holder.typeView.setText(item.question.getTypeName());
        holder.idView.setText("ID: " + item.question.getQuestion_id());
        SimpleDateFormat ymsFormat = new SimpleDateFormat("yyy/MM/dd HH:mm");
        // create_at is treated as seconds and scaled to milliseconds in long arithmetic, which is
        // what Date expects.
        holder.dateView.setText(ymsFormat.format(new Date(item.question.getCreate_at() * 1000L)));
        // Both branches set visibility and swipe state because holders are recycled and may still
        // carry the other mode's settings.
        if (editMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
            if (item.selected) {
                holder.checkView.setImageResource(R.drawable.icon_pitch_on);
            } else {
                holder.checkView.setImageResource(R.drawable.icon_check_normal);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(true);
        }
    }

    /**
     * Holds a row's views and relays its clicks and swipe transitions to the adapter-supplied
     * listeners.
     */
    public static class ItemVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        public SwipeLayout swipeLayout;
        public TextView nameView;
        public TextView typeView;
        public TextView idView;
        public TextView dateView;
        public ImageView checkView;
        public OnTitleClickListener clickListener;
        public OnSwipeStateListener swipeListener;

        /**
         * The reported position can be NO_POSITION if the holder is no longer bound; the adapter's
         * listener ignores that case.
         */
        public SwipeLayout.SwipeListener swipeCallback = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                if (swipeListener != null) {
                    swipeListener.onSwipeStateChanged(true, getAdapterPosition());
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                if (swipeListener != null) {
                    swipeListener.onSwipeStateChanged(false, getAdapterPosition());
                }
            }
        };

        public ItemVH(View v) {
            super(v);
            swipeLayout = v.findViewById(R.id.swipelayout);
            // Tapping an open row closes it again, which fires onClose and clears the item's
            // swiped flag.
            swipeLayout.setClickToClose(true);
            nameView = v.findViewById(R.id.tv_name);
            typeView = v.findViewById(R.id.tv_type);
            idView = v.findViewById(R.id.tv_id);
            dateView = v.findViewById(R.id.tv_date);
            checkView = v.findViewById(R.id.iv_check);
            swipeLayout.addSwipeListener(swipeCallback);

            // The check icon, content area and delete button all go through onClick; clickListener
            // tells delete apart only by its view id.
            v.findViewById(R.id.iv_check).setOnClickListener(this);
            v.findViewById(R.id.content).setOnClickListener(this);
            v.findViewById(R.id.swipe_item_delete).setOnClickListener(this);

        }

        public void setSwipeListener(OnSwipeStateListener listener) {
            this.swipeListener = listener;
        }

        public void setClickListener(OnTitleClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            // After forwarding, the click is also reported to the analytics SDK.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * Per-row data and UI state: question supplies the displayed fields, questionId is what
     * callbacks and removeByIds use, selected and swiped survive view recycling.
     */
    public static class MistakeItem {
        public WrongQuestionListResponse.Item question;
        public String questionId;
        public boolean selected;
        public boolean swiped;
    }

    public interface OnMistakeActionListener {
        void onItemDelete(int pos, String questionId);
        void onItemClick(int pos, String questionId);
    }

    public interface OnSwipeStateListener {
        void onSwipeStateChanged(boolean open, int pos);
    }

}
