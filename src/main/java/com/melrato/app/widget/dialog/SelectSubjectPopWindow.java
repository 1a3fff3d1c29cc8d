/*
 * Popup with a four-column grid of article types that reports a changed selection when it closes.
 * setSubjects fills the adapter and takes a snapshot of which entries start selected. On dismiss,
 * the adapter's current selection is compared with that snapshot by id, and the confirm listener
 * is called only if the new selection is non-empty and differs. The separate dismiss listener is
 * told of every close before that check.
 */
package com.melrato.app.widget.dialog;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.adapter.subject.SubjectTypeArrowSelectAdapter;
import com.melrato.app.bean.SelectContract;
import com.melrato.app.bean.class_center.ArticleTypeResponse;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.DisplayUtil;
import razerdp.basepopup.BasePopupWindow;

public class SelectSubjectPopWindow extends BasePopupWindow {

    private RecyclerView recyclerView;
    private SubjectTypeArrowSelectAdapter adapter;
    private DismissListener dismissListener;
    private ConfirmListener confirmListener;

    /**
     * Snapshot of the types selected when setSubjects was last called, used as the baseline for
     * detecting a change.
     */
    private final List<ArticleTypeResponse.Data> selectedList = new ArrayList<>();

    public SelectSubjectPopWindow(Fragment fragment) {
        super(fragment);
        initViews();
    }

    /**
     * Linear scan that matches by id rather than by equals; an empty list always yields true.
     */
    private boolean isNotInList(List<ArticleTypeResponse.Data> list, ArticleTypeResponse.Data item) {
        boolean contained = false;
        for (ArticleTypeResponse.Data data : list) {
            if (item.getId() == data.getId()) {
                contained = true;
                break;
            }
        }
        return !contained;
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#69000000"));
        setAlignBackground(true);
        // Caps the popup at 210dp high, so a long list scrolls inside it.
        setMaxHeight(DisplayUtil.dp2px(getContext(), 210));

        adapter = new SubjectTypeArrowSelectAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.rvType);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);

        // This anonymous listener goes to the library's own dismiss hook. The overload taking
        // DismissListener only stores the caller's callback.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                List<ArticleTypeResponse.Data> newSelectedList = adapter.getSelectedTypes();
                if (newSelectedList.isEmpty()) {
                    return;
                }

                // Same size plus every old id present counts as unchanged. Old {1,2} and new {2,1}
                // return early, while new {1,3} fails on 2 and fires onConfirm.
                boolean sameElements = selectedList.size() == newSelectedList.size();

                for (ArticleTypeResponse.Data data : selectedList) {
                    if (isNotInList(newSelectedList, data)) {
                        sameElements = false;
                        break;
                    }
                }

                if (sameElements) {
                    return;
                }

                confirmListener.onConfirm(adapter.getSelectedTypes());
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_select_subject_arrow);
    }

    public void setSubjects(List<SelectContract<ArticleTypeResponse.Data>> contractList) {

        // The adapter's data is cleared before adding, so repeated calls replace the entries
        // rather than append to them.
        adapter.getData().clear();
        adapter.addData(contractList);

        selectedList.clear();
        for (SelectContract<ArticleTypeResponse.Data> contract : contractList) {
            if (contract.isSelected()) {
                selectedList.add(contract.getData());
            }
        }
    }

    public void setOnDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm(List<ArticleTypeResponse.Data> selectedSubjects);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
