/*
 * Shows a live room's gift contribution ranking as a vertical list. onCreate reads the room id,
 * user id, live flag and device type from the arguments that newInstance packs. onCreateView
 * inflates the layout, hides the empty and hint views and attaches a RankAdapter, and
 * onViewCreated then calls loadRanking when a room id is present. loadRanking fetches the ranking,
 * keeps items ranked five or better in rank order and appends one item ranked below that, toggles
 * the empty and hint views, and hands the list to the adapter. The adapter draws a cup for ranks 1
 * to 3, the rank number otherwise, and highlights the current user's row.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import app.api.GiftPayApi;
import com.melrato.app.api.rxjava.ZXSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.live.GiftRankingResponse;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import app.network.ApiClient;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 贡献榜
 */
public class LiveContributionFragment extends BaseFragment {
    /**
     * Argument key for the room id; the other argument keys are written inline in newInstance and
     * onCreate and must match there.
     */
    public static final String ROOM_ID_KEY = "roomId";
    public GiftPayApi apiService;
    public String roomId;
    public String userId;
    public boolean isLive;
    /**
     * Created in onCreateView; the response callback in loadRanking writes to it and to the views
     * below, so it relies on onCreateView having run first.
     */
    public RankAdapter rankAdapter;
    public boolean hasLoaded;
    public String deviceType = "phone";

    public TextView noContributeView;//hidden when the user is already in the rank
    public LinearLayout emptyView;
    public LinearLayout containerLayout;
    public TextView emptyContributeView;
    /**
     * Recomputed on each successful response: true when any returned item's user id equals userId,
     * including items ranked below fifth.
     */
    public boolean userInRanking;
    public ImageView emptyGiftImage;

    public RecyclerView recyclerView;
    /**
     * Indexed by rank minus one in onBindViewHolder, so rank 1 maps to the gold cup and rank 3 to
     * the bronze cup.
     */
    public int[] cupDrawables = new int[]{R.drawable.icon_cup_gold,R.drawable.icon_cup_sliver,R.drawable.icon_cup_bronze};

    /**
     * Stores the values in the arguments bundle so onCreate can read them back, including when the
     * system recreates the fragment.
     */
    public static LiveContributionFragment newInstance(String roomId, String userId, boolean isLive,String deviceType) {
        LiveContributionFragment fragment = new LiveContributionFragment();
        Bundle args = new Bundle();
        args.putString(ROOM_ID_KEY, roomId);
        args.putString("userId", userId);
        args.putString("deviceType", deviceType);
        args.putBoolean("isLive",isLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: roomId and userId stay null, isLive
        // false and deviceType "phone", and onViewCreated then skips loading because roomId is
        // empty.
        if (getArguments() == null) {
            return;
        }
        roomId = getArguments().getString(ROOM_ID_KEY,"");
        userId = getArguments().getString("userId","");
        // When the key is absent isLive becomes true, unlike the field's own default of false.
        isLive = getArguments().getBoolean("isLive",true);
        deviceType = getArguments().getString("deviceType","phone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_contribution, container, false);
        containerLayout = view.findViewById(R.id.ll_container);
        recyclerView = view.findViewById(R.id.recyclerView);
        noContributeView = view.findViewById(R.id.no_contribute);
        noContributeView.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptyContributeView = view.findViewById(R.id.empty_contribute);
        emptyGiftImage = view.findViewById(R.id.iv_empty_gift);
        // The pad variant uses 10sp text, a translucent white color and a pad-specific empty
        // image; the phone variant keeps the layout's values.
        if("pad".equals(deviceType)){
            noContributeView.setTextSize(10);
            noContributeView.setTextColor(getContext().getResources().getColor(R.color.text_white_a60));
            emptyContributeView.setTextSize(10);
            emptyContributeView.setTextColor(getContext().getResources().getColor(R.color.text_white_a60));
            emptyGiftImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_empty_gift_contribute_pad));
        }

        rankAdapter = new RankAdapter();
        recyclerView.setAdapter(rankAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        System.out.println("onCreateView");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        loadRanking(roomId);
    }

    /**
     * The API service is built in the constructor, so it already exists when onViewCreated calls
     * loadRanking.
     */
    public LiveContributionFragment() {
        apiService = ApiClient.getInstance().create(GiftPayApi.class);
    }

    /**
     * Stores the room id so a later call can reload for another room; the request is tied to the
     * fragment lifecycle through bindToLifecycle.
     */
    public void loadRanking(String roomId) {
        this.roomId = roomId;
        apiService.getRoomRanking(roomId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftRankingResponse>(getContext()) {
                    @Override
                    public void onNext(GiftRankingResponse response) {
                        super.onNext(response);
                        // Only code 1 is treated as success; any other code shows the server
                        // message as a toast and leaves the current list and views unchanged.
                        if (response.getCode() == 1) {
                            List<GiftRankingResponse.Item> items = new ArrayList<>();
                            GiftRankingResponse.Item other = null;
                            // Reset before the scan so a previous response cannot leave it true.
                            userInRanking = false;
                            for (GiftRankingResponse.Item tmp : response.getData()) {
                                // Ranks must parse as integers here. Items ranked above five are
                                // not added, and only the last such item in response order is kept
                                // in other; for ranks 1 to 7 the list gets 1 to 5 and other holds
                                // whichever of 6 or 7 came later.
                                if(Integer.valueOf(tmp.getRank()) > 5){//展示前五，第六置于最末尾
                                    other = tmp;
                                }else {
                                    items.add(tmp);
                                }
                                if (userId.equals(tmp.getUser_id())) {
                                    userInRanking = true;
                                }
                            }
                            // Sorts ascending by numeric rank: compare returns 1 only when o1's
                            // rank is greater, otherwise -1.
                            Collections.sort(items, new Comparator<GiftRankingResponse.Item>() {
                                @Override
                                public int compare(GiftRankingResponse.Item o1, GiftRankingResponse.Item o2) {
                                    int o1Rank = Integer.valueOf(o1.getRank());
                                    int o2Rank = Integer.valueOf(o2.getRank());
                                    return (o1Rank -o2Rank) > 0 ? 1 : -1;
                                }
                            });
                            // The extra item goes after the sorted entries, so ranks 3, 1, 2, 6
                            // display as 1, 2, 3, 6.
                            if(other != null){
                                items.add(other);
                            }
                            // The hint shows only while live, when the list has entries and the
                            // user is not among the returned items; an empty list shows the empty
                            // view instead.
                            if (!userInRanking && items.size() != 0&&isLive) {
                                noContributeView.setVisibility(View.VISIBLE);
                            } else {
                                noContributeView.setVisibility(View.GONE);
                            }
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                // Passing null makes the adapter clear its current list instead of
                                // replacing it.
                                rankAdapter.setItems(null);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                rankAdapter.setItems(items);
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        public List<GiftRankingResponse.Item> items = new ArrayList<>();

        /**
         * A non-null list becomes the adapter's list by reference, and null clears the existing
         * one; either way every row is redrawn.
         */
        public void setItems(List<GiftRankingResponse.Item> data) {
            if (data == null) {
                items.clear();
            } else {
                items = data;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Picks the pad or phone row layout; both must contain the ids that RankViewHolder looks
         * up.
         */
        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item;
            if("pad".equals(deviceType)){
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_play_contribute_pad, parent, false);
            }else {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_contribute, parent, false);
            }
            RankViewHolder viewHolder = new RankViewHolder(item);
            // Both are hidden at creation; onBindViewHolder later shows exactly one of them per
            // row.
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.cupView.setVisibility(View.GONE);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            GiftRankingResponse.Item item = items.get(position);
            holder.bind(item.getNickname(), item.getHead_icon());
            //前三名杯样式

            int rank = Integer.valueOf(item.getRank() == null ? "-1":item.getRank());
            // Ranks 1 to 3 show a cup, for example rank 2 picks cupDrawables[1], the silver cup;
            // any other value, including 0 and negatives, shows the rank as text.
            if(rank < 4&&rank > 0){
                holder.cupView.setVisibility(View.VISIBLE);
                holder.cupView.setImageResource(cupDrawables[rank-1]);
                holder.rankView.setVisibility(View.GONE);
            }else {
                holder.cupView.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(item.getRank());
            }

            holder.protonText.setText(item.getProton());

            // Rows are recycled, so every branch sets a background: orange on pad or green on
            // phone for the current user, transparent for everyone else.
            if(userId != null && userId.equals(item.getUser_id())){
                if("pad".equals(deviceType)){
                    holder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.statusColoOrange));
                }else {
                    holder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.statusColorGreen));
                }
            }else {
                holder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * protonView and protonText both look up tv_proton, so they refer to the same view.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView nickView;
        public TextView protonView;
        public ImageView avatarView;
        public LinearLayout bgContainer;
        public ImageView cupView;
        public TextView rankView;
        public TextView protonText;

        public RankViewHolder(View itemView) {
            super(itemView);
            nickView = itemView.findViewById(R.id.tv_nick);
            protonView = itemView.findViewById(R.id.tv_proton);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            bgContainer = itemView.findViewById(R.id.ll_bg_container);
            cupView = itemView.findViewById(R.id.iv_cup);
            rankView = itemView.findViewById(R.id.tv_rank);
            protonText = itemView.findViewById(R.id.tv_proton);
        }

        /**
         * A non-empty URL loads with a circular crop and uses the default avatar both as
         * placeholder and as error image.
         */
        public void bind(String nick, String avatar) {
            nickView.setText(nick);
            // An empty avatar URL shows the default avatar instead of loading an image.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(itemView.getContext()).load(avatar).error(R.drawable.img_avantar_default).transform(new CropCircleTransformation(itemView.getContext())).placeholder(R.drawable.img_avantar_default).into(avatarView);
            } else {
                Glide.with(itemView.getContext()).load((String) null).error(R.drawable.img_avantar_default).placeholder(R.drawable.img_avantar_default).into(avatarView);
            }
        }
    }
}
