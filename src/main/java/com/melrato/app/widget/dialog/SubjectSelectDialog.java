/*
 * Lets the user pick one option from a grid and reports its value and label to an
 * OnSubjectSelectedListener. In jinSai mode the options are subjects parsed from JSON cached under
 * "KEY_SOLVIVEL_NAVIGATE", with the current subject preselected. In solviVel mode they are fixed
 * grade labels in three groups, with the grade stored under "SOLVIVEL_GRADE" preselected. onCreate
 * fills the lists and binds the view once, so setType belongs before the first show. The adapter
 * reads the dialog's shared data list directly.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.bean.ldl.SolvivelNavigateResponse;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.widget.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.subject.SubjectRepository;
import app.util.DensityUtils;
import app.util.ScreenUtil2;
import app.util.SpUtil;
import app.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubjectSelectDialog extends AlertDialog implements View.OnClickListener {
    public enum DialogType {jinSai, solviVel}

    private Context context;
    private OnSubjectSelectedListener itemClick;
    /**
     * Defaults to jinSai. The type is read when onCreate builds the content, so changing it after
     * the first show does not rebuild the title or the grid.
     */
    private DialogType type = DialogType.jinSai;
    private View container;
    private SubjectOptionAdapter adapter;
    /**
     * A mixed list of HeaderItem and SubjectOption entries that the adapter renders by position.
     * subjects holds the jinSai options built by initData, and bindView copies them into data.
     */
    private List<Object> data = new ArrayList<>();
    private List<SubjectOption> subjects = new ArrayList<>();

    private String[] primaryGrades = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private String[] juniorHighGrades = {"初一", "初二", "初三"};
    private String[] seniorHighGrades = {"高一", "高二", "高三"};

    /**
     * The pixel size and theme colors are resolved once in the constructor and reused by every
     * bind.
     */
    private int dp_12;
    private int textColorLight;
    private int textColor_nor;
    private int textColor_selected;
    private int bgColor_nor;
    private int bgColor_selected;

    private BaseViewHolder.ViewHolderClickListener onClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // cnt follows the index of each entry so a cleared option can be refreshed in place;
            // header entries only advance it.
            int cnt = 0;
            for (Object item : data) {
                if (!(item instanceof SubjectOption)) {
                    cnt++;
                    continue;
                }
                SubjectOption subjectOption = (SubjectOption) item;
                if (subjectOption.selected) {
                    subjectOption.selected = false;
                    data.set(cnt, subjectOption);
                    adapter.notifyItemChanged(cnt);
                }
                cnt++;
            }
            // This bounds check comes after the clearing pass, so a position of -1 (no adapter
            // position) still leaves every option deselected.
            if (position < 0 || position >= data.size()) return;
            // The cast holds because only option cells are given this listener; header cells are
            // created without one.
            SubjectOption selected = (SubjectOption) data.get(position);
            selected.selected = true;
            adapter.notifyItemChanged(position);
            // With no listener set, the tap only moves the highlight and the dialog stays open.
            // Both mode branches make the same call, passing value then label, and then dismiss.
            if (itemClick != null) {
                // 设置年级
                if (type == DialogType.solviVel) {
                    itemClick.onSubjectSelected(selected.value, selected.label);
                    dismiss();
                }
                // 设置学科
                if (type == DialogType.jinSai) {
                    itemClick.onSubjectSelected(selected.value, selected.label);
                    dismiss();
                }
            }
        }
    };
    private SolvivelNavigateResponse response;
    private RecyclerView recyclerView;

    public SubjectSelectDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
        // 12 dp converted to pixels, used as the bottom padding of header cells.
        dp_12 = DensityUtils.dpToPx(context, 12.0F);
        textColorLight = ThemeColorUtil.getTextColorLight(context);
        textColor_nor = ThemeColorUtil.getTextColorPrimary(context);
        textColor_selected = ThemeColorUtil.getBrandGreen(context);
        bgColor_nor = ThemeColorUtil.getBorderColor(context);
        bgColor_selected = ThemeColorUtil.getStatusGreen(context);
    }

    public void setItemClick(OnSubjectSelectedListener itemClick) {
        this.itemClick = itemClick;
    }

    public void setType(DialogType type) {
        this.type = type;
    }

    /**
     * Runs after initData in onCreate. jinSai uses two columns and copies subjects into data.
     * solviVel uses three columns and appends the grade entries, relying on initData having
     * already cleared data.
     */
    private void bindView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        adapter = new SubjectOptionAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(getTitle(type));
        if (type == DialogType.jinSai) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setListener(onClickListener);
            this.data.clear();
            data.addAll(subjects);
            adapter.notifyDataSetChanged();

        } else if (type == DialogType.solviVel) {
            // A stored value that matches no grade label leaves every option unselected.
            String oldGrade = SpUtil.getString(context, "SOLVIVEL_GRADE");
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setListener(onClickListener);
            List<Object> subjectOptionData = new ArrayList<>();
            // 小学
            subjectOptionData.add(new HeaderItem("小学"));
            subjectOptionData.add(new HeaderItem(""));
            subjectOptionData.add(new HeaderItem(""));
            for (String grade : primaryGrades) {
                SubjectOption option = new SubjectOption();
                // A grade starts selected only if it equals the stored "SOLVIVEL_GRADE" value.
                option.selected = grade.equals(oldGrade);
                option.label = grade;
                option.value = grade;
                subjectOptionData.add(option);
            }

            // 初中
            subjectOptionData.add(new HeaderItem("初中"));
            subjectOptionData.add(new HeaderItem(""));
            subjectOptionData.add(new HeaderItem(""));
            for (String grade : juniorHighGrades) {
                SubjectOption option = new SubjectOption();
                option.selected = grade.equals(oldGrade);
                option.label = grade;
                option.value = grade;
                subjectOptionData.add(option);
            }

            // 高中
            subjectOptionData.add(new HeaderItem("高中"));
            subjectOptionData.add(new HeaderItem(""));
            subjectOptionData.add(new HeaderItem(""));
            for (String grade : seniorHighGrades) {
                SubjectOption option = new SubjectOption();
                option.selected = grade.equals(oldGrade);
                option.label = grade;
                option.value = grade;
                subjectOptionData.add(option);
            }

            // Appended to data, which initData cleared in onCreate just before this runs.
            data.addAll(subjectOptionData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For solviVel, the calendar keeps the current year and time of day and only month and day are
     * changed. Strictly between 1 May and 30 June gives the spring title. Strictly between 1 July
     * and 31 August gives the title about the grade after promotion in September. Any other day
     * falls back to the spring title.
     */
    private String getTitle(DialogType type) {
        if (type == DialogType.jinSai) {
            return "请选择您想学习的学科";

        } else if (type == DialogType.solviVel) {
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.MAY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date march1 = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.JUNE);
            calendar.set(Calendar.DAY_OF_MONTH, 30);
            Date march30 = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.JULY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date sept1 = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.AUGUST);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            Date sept30 = calendar.getTime();
            // Because the compared dates share today's time of day, on 1 July today equals the
            // July date, so after() is false and the spring title is returned. On 15 July the
            // second title is returned.
            if (today.after(march1) && today.before(march30)) {
                return "请选择春季学期年级";
            } else if (today.after(sept1) && today.before(sept30)) {
                return "请选择您 9 月升学后的年级";
            }
            return "请选择春季学期年级";
        }
        return "请选择您想学习的学科";
    }

    /**
     * Clears both lists, then rebuilds subjects from the cached JSON. When there is no cached JSON
     * it returns early, which leaves the jinSai grid empty.
     */
    private void initData() {
        data.clear();
        subjects.clear();
        String json = SpUtil.getString(context, "KEY_SOLVIVEL_NAVIGATE");
        if (TextUtils.isEmpty(json)) return;
        response = new com.google.gson.Gson().fromJson(json, SolvivelNavigateResponse.class);
        if (response.getJingsai_subjects().size() > 0) {
            Subject currentSubject = SubjectRepository.getCurrentSubject();
            for (Subject item : response.getJingsai_subjects()) {
                SubjectOption subjectOption = new SubjectOption();
                // An option is preselected when its subject code equals the code of the current
                // subject from SubjectRepository. Its name becomes the label and its code the
                // value reported on tap.
                subjectOption.selected = item.getSubject().equals(currentSubject.getSubject());
                subjectOption.label = item.getSubject_name();
                subjectOption.value = item.getSubject();
                subjects.add(subjectOption);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close icon is handled, but every click is still passed to analytics tracking.
        switch (v.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnSubjectSelectedListener {
        void onSubjectSelected(String subject, String subjectName);
    }

    /**
     * value is passed as the listener's first argument and label as its second. In solviVel mode
     * both hold the grade text.
     */
    public class SubjectOption {
        boolean selected = false;
        String label = "";
        String value = "";
    }

    /**
     * Entries with empty text act as spacer cells that complete a group's title row in the
     * three-column grid.
     */
    public class HeaderItem {
        String text = "";

        HeaderItem(String text) {
            this.text = text;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = LayoutInflater.from(context).inflate(R.layout.layout_dialog_subject_select, null);
        // initData must run before bindView, which copies the subjects that initData builds into
        // data.
        initData();
        bindView(container);
        Point point = ScreenUtil2.getScreenSize(context);
        // The content is 80% of the screen width, for example (int)(1080 * 0.8) = 864 px on a 1080
        // px wide screen.
        setContentView(container, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    class SubjectOptionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final int headerType = 0;
        private final int optionType = 1;
        private BaseViewHolder.ViewHolderClickListener listener;

        void setListener(BaseViewHolder.ViewHolderClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry that is not a SubjectOption is drawn as a header.
            if (data.get(position) instanceof SubjectOption) return optionType;
            else return headerType;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            holder.bind(data.get(position));
        }

        @Override
        public @NonNull
        BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder;
            if (viewType == headerType) {
                // Headers are plain TextViews built in code with no click listener, so they cannot
                // be selected.
                TextView textView = new TextView(parent.getContext());
                viewHolder = new OptionHeaderViewHolder(textView);
            } else {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subject_select, parent, false);
                viewHolder = new SubjectOptionViewHolder(layout);
                viewHolder.setOnItemClickListener(listener);
            }
            return viewHolder;
        }

        class OptionHeaderViewHolder extends BaseViewHolder<HeaderItem> {
            private TextView titleView;

            public OptionHeaderViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView() {
                titleView = (TextView) itemView;
            }

            @Override
            public void bindData(HeaderItem headerItem) {
                titleView.setTextColor(textColorLight);
                titleView.setText(headerItem.text);
                // The 6 dp start padding and 12 dp bottom padding set the title apart from the row
                // of options below it.
                titleView.setPadding(DensityUtils.dpToPx(context, 6.0F), 0, 0, dp_12);
            }
        }

        class SubjectOptionViewHolder extends BaseViewHolder<SubjectOption> implements View.OnClickListener {
            private SuperTextView textView;

            public SubjectOptionViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView() {
                textView = (SuperTextView) findView(R.id.tv_text);
                // Clicks are taken on the text view, not on the whole item view.
                textView.setOnClickListener(this);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes the current adapter position to the base holder's click handling, then
                // records the click for analytics.
                onItemClick(getAdapterPosition(), v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            @Override
            public void bindData(SubjectOption subjectOption) {
                textView.setText(subjectOption.label);
                // A selected option uses brand green for the text and stroke over a status green
                // fill. An unselected one uses the primary text color, with the border color for
                // both fill and stroke.
                textView.setTextColor(subjectOption.selected ? textColor_selected : textColor_nor);
                textView.setSolid(subjectOption.selected ? bgColor_selected : bgColor_nor);
                textView.setStrokeWidth((float) DensityUtils.dpToPx(1.0F));
                textView.setStrokeColor(subjectOption.selected ? textColor_selected : bgColor_nor);
                textView.setCorner((float) DensityUtils.dpToPx(6.0F));
            }
        }
    }
}
