/*
 * Binds the group-title rows of the offline video list: a title and, while checking is enabled, a
 * check icon showing the group's state. Only beans of type 0 that carry a group title are drawn. A
 * full bind and a payload bind both run the same bindGroupTitle path. Taps on the check icon go to
 * CheckListener, which decides how the group's selection changes.
 */
package app.offline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.R;
import com.melrato.app.adapter.offline.OfflineVideoAdapter;
import com.melrato.app.bean.video.DownloadVideoBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 缓存文件列表适配器 - 组标题部分
 *
 */

public class OfflineGroupTitleAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<DownloadVideoBean> {

    /**
     * Whether rows show the check icon; while false, every bound group is also unchecked.
     */
    public boolean checkable;
    public CheckListener checkListener;

    /**
     * Registering the icon id is what routes its taps to onChildClick.
     */
    public OfflineGroupTitleAdapter(boolean checkable, CheckListener listener) {
        addChildClickViewIds(R.id.iv_title_check);
        this.checkable = checkable;
        this.checkListener = listener;
    }

    /**
     * Builds a GroupTitleHolder so the icon and title views are looked up once per holder rather
     * than on every bind.
     */
    @Override
    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_offline_videos_group_title, parent, false);
        return new GroupTitleHolder(view);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, final DownloadVideoBean downloadVideoBean) {
        // Safe to cast because onCreateViewHolder always returns a GroupTitleHolder.
        bindGroupTitle((GroupTitleHolder) helper, downloadVideoBean);
    }

    private void bindGroupTitle(@NotNull final GroupTitleHolder holder, final DownloadVideoBean downloadVideoBean) {
        // Beans of any other type, or with no group title, leave the row as it was.
        if (downloadVideoBean.getType() != 0) {
            return;
        }
        OfflineVideoAdapter.GroupItem groupItem = downloadVideoBean.getGroupTitle();
        if (groupItem == null) {
            return;
        }
        if (!checkable) {
            // Clears the model's flag as well as the icon, so a group is no longer selected once
            // checking is turned off.
            groupItem.checked = false;
        }
        holder.titleView.setText(groupItem.name);
        if (checkable) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(groupItem.checked ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public void convert(@NotNull BaseViewHolder helper, DownloadVideoBean item, @NotNull List<?> payloads) {
        // Partial updates run the same full bind rather than using the payload contents.
        super.convert(helper, item, payloads);
        bindGroupTitle((GroupTitleHolder) helper, item);
    }

    /**
     * Only stores the flag; rows change at their next bind, so the adapter must be notified
     * afterwards.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, DownloadVideoBean data, int position) {
        switch (view.getId()) {
            case R.id.iv_title_check:
                //全选按钮点击
                checkListener.onTitleCheck(data, position);
                break;
        }
    }

    @Override
    public int getItemViewType() {
        // Type 0 matches the bean type that bindGroupTitle accepts.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_offline_videos_group_title;
    }

    /**
     * Holds the two views a group title binds, found once when the holder is created.
     */
    public static class GroupTitleHolder extends BaseViewHolder {
        public ImageView checkIcon;
        public TextView titleView;

        public GroupTitleHolder(View view) {
            super(view);
            checkIcon = view.findViewById(R.id.iv_title_check);
            titleView = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Receives the tapped group bean and its adapter position.
     */
    public interface CheckListener {
        void onTitleCheck(DownloadVideoBean data, int position);
    }

}
