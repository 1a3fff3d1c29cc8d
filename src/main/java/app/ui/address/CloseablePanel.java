/*
 * Wraps a panel view that has a close icon and an items container: tapping the icon hides the
 * panel with GONE, show makes it visible again, and setItems swaps the views in the container.
 */
package app.ui.address;

import android.view.View;
import android.widget.LinearLayout;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以被关闭的面板
 */
public class CloseablePanel implements View.OnClickListener {


    public View panelView;
    public LinearLayout itemContainer;
    public List<View> items = new ArrayList<>();

    public CloseablePanel(View panelView) {
        this.panelView = panelView;
        bindViews(panelView);
    }

    public void hide() {
        panelView.setVisibility(View.GONE);
    }

    public void show() {
        panelView.setVisibility(View.VISIBLE);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            hide();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void bindViews(View view) {
        itemContainer = view.findViewById(R.id.view_group_items);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        // items is still the empty initial list here, so the loop adds nothing during
        // construction.
        for (View item : items) {
            itemContainer.addView(item);
        }
    }


    /**
     * Removes the current children before adding the new ones; each view must not already have
     * another parent, or addView throws.
     */
    public void setItems(List<View> items) {
        this.items = items;
        itemContainer.removeAllViews();
        for (View view : items) {
            itemContainer.addView(view);
        }
    }
}
