/*
 * Centered dialog that lets the user pick one or more article types from a list passed in through
 * fragment arguments. newInstance stores the list in the arguments, onCreate copies it into items,
 * and onViewCreated wraps each item as unselected in a three-column grid. Confirm reports the
 * adapter's selection only when it is non-empty, while the close icon reports the whole original
 * list. Both go to a listener held only in a field, so it must be set on each instance before the
 * dialog is shown.
 */
package com.melrato.app.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.adapter.subject.SubjectTypeSelectAdapter;
import com.melrato.app.bean.SelectContract;
import com.melrato.app.bean.class_center.ArticleTypeResponse;
import app.util.DeviceUtils;
import com.melrato.app.util.ToastUtil;
import com.melrato.app.widget.ZXBaseDialogFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import q.rorbin.badgeview.DisplayUtil;

public class SelectSubjectDialog extends ZXBaseDialogFragment {

    private static final String KEY_LIST = "ARG_KEY_LIST";

    /**
     * Full list of types read from the arguments. It is refilled in onCreate and passed whole to
     * the listener on close.
     */
    private final List<ArticleTypeResponse.Data> items = new ArrayList<>();

    private ImageView closeButton;
    private TextView confirmButton;
    private RecyclerView recyclerView;
    private SubjectTypeSelectAdapter adapter;
    private SubjectSelectedListener listener;

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rvType);
        closeButton = view.findViewById(R.id.iv_close);
        confirmButton = view.findViewById(R.id.btn_confirm);

        // The adapter must already exist here, which is why onViewCreated creates it before
        // calling this method.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        recyclerView.setAdapter(adapter);
    }

    private void adjustListHeight() {
        // A list taller than 358dp is capped at that height, and shorter lists keep their own
        // size. The cast assumes the RecyclerView sits directly in a ConstraintLayout.
        int h = recyclerView.getHeight();
        int maxHeight = DisplayUtil.dp2px(requireContext(), 358);
        if (h > maxHeight) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = maxHeight;
            recyclerView.setLayoutParams(lp);
        }
    }

    @SensorsDataInstrumented
    private void onConfirmClick(View view) {
        List<ArticleTypeResponse.Data> selectedTypes = adapter.getSelectedTypes();

        // An empty selection shows a toast and leaves the dialog open. The analytics click is
        // recorded in both branches.
        if (selectedTypes.isEmpty()) {
            ToastUtil.showToast("至少需要选择一个兴趣");
        } else {
            if (listener != null) {
                listener.onSubjectsSelected(selectedTypes);
            }
            dismissAllowingStateLoss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        if (listener != null) {
            // Closing does not read the adapter: the listener gets every item originally passed
            // in, so if three types were given, all three are reported.
            listener.onSubjectsSelected(items);
        }
        dismissAllowingStateLoss();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static SelectSubjectDialog newInstance(ArrayList<ArticleTypeResponse.Data> articleTypes) {

        Bundle args = new Bundle();
        // The parameter is typed as ArrayList because the list is stored as a Serializable.
        args.putSerializable(KEY_LIST, articleTypes);

        SelectSubjectDialog fragment = new SelectSubjectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSubjectSelectedListener(SubjectSelectedListener l) {
        this.listener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ZXBottomDialog);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<ArticleTypeResponse.Data> list = (ArrayList<ArticleTypeResponse.Data>) args.getSerializable(KEY_LIST);
        if (list != null) {
            // Clearing first keeps items from doubling if onCreate runs again on the same
            // instance.
            items.clear();
            items.addAll(list);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_select_subject, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Both checks throw a NullPointerException at once if there is no dialog or no window.
        Objects.requireNonNull(dialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The window spans the screen width minus 32dp. If 32dp converts to 96px, a 1080px-wide
        // screen gives a 984px-wide dialog.
        layoutParams.width = DeviceUtils.getScreenWidth() - DisplayUtil.dp2px(requireContext(), 32);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SubjectTypeSelectAdapter();

        initViews(view);

        List<SelectContract<ArticleTypeResponse.Data>> list = new ArrayList<>();
        for (ArticleTypeResponse.Data item : items) {

            list.add(new SelectContract<>(false, item));
        }

        adapter.addData(list);

        // Deferred until after layout, because getHeight returns 0 before the list has been
        // measured.
        recyclerView.post(this::adjustListHeight);

        confirmButton.setOnClickListener(this::onConfirmClick);

        closeButton.setOnClickListener(this::onCloseClick);
    }

    public interface SubjectSelectedListener {
        void onSubjectsSelected(List<ArticleTypeResponse.Data> types);
    }
}
