/*
 * Binds each selectable article type as one text row in the popup layout. A tap flips the selected
 * flag on the item itself and then rebinds that row. getSelectedTypes later collects the flagged
 * items. Selection therefore lives in the list data rather than in the views, so it survives
 * scrolling and rebinding.
 */
package com.melrato.app.adapter.subject;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrato.app.R;
import com.melrato.app.bean.SelectContract;
import com.melrato.app.bean.class_center.ArticleTypeResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SubjectTypeArrowSelectAdapter extends BaseQuickAdapter<SelectContract<ArticleTypeResponse.Data>, SubjectTypeSelectHolder> {

    public SubjectTypeArrowSelectAdapter() {
        super(R.layout.list_item_popwindow_select_subject, null);
    }

    @Override
    public void convert(@NonNull SubjectTypeSelectHolder baseViewHolder, SelectContract<ArticleTypeResponse.Data> item) {
        ArticleTypeResponse.Data data = item.getData();
        TextView tvType = baseViewHolder.getView(R.id.tv_type);
        tvType.setText(data.getName());
        tvType.setSelected(item.isSelected());
        // A new listener is attached on every bind. It captures the item that is currently bound,
        // so a recycled row toggles the item it now shows.
        tvType.setOnClickListener(v -> toggleSelection(item, v));
    }

    @SensorsDataInstrumented
    private void toggleSelection(SelectContract item, View v) {
        item.setSelected(!item.isSelected());
        // Looking up the item's position and calling notifyItemChanged runs convert again, which
        // applies the new selected state to the row.
        notifyItemChanged(getItemPosition(item));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    /**
     * Builds a new list in adapter order from the items flagged as selected. The list is empty
     * when nothing is selected.
     */
    public List<ArticleTypeResponse.Data> getSelectedTypes() {
        List<ArticleTypeResponse.Data> selectedTypes = new ArrayList<>();
        for (SelectContract<ArticleTypeResponse.Data> item : getData()) {
            if (item.isSelected()) {
                selectedTypes.add(item.getData());
            }
        }
        return selectedTypes;
    }
}
