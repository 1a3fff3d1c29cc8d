/*
 * Binds the weekly question-ranking response into two cards: a lucky-user card with title, avatar,
 * name, slogan and top count, and a card with up to three ranked names. The constructor looks up
 * every view, wires the week-list and rule buttons, and hides the three name slots and the root,
 * so nothing shows until bind finds data. The list given to setRankList is kept and handed to a
 * QuestionWeekRankDialog when a logged-in user taps the week-list button; until it is set, that
 * tap does nothing.
 */
package app.ranking.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.widget.dialog.QuestionWeekRankDialog;
import com.melrato.app.widget.dialog.ShuangtibangRuleDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 本周刷题榜
 */
public class LuckyRankHolder {

    public TextView title;
    public ImageView avatar;
    public TextView nick;
    public TextView slogan;
    public TextView first;
    public TextView second;
    public TextView third;
    public TextView top;

    public View luckCard;
    public View rankCard;
    public View root;
    public Activity activity;
    /**
     * Copied from the lucky user on each bind that has one, kept from an earlier bind otherwise,
     * and null before any.
     */
    public String rankInfoId;
    /**
     * Rows for the dialog; while this is null a logged-in user's tap on the week-list button shows
     * nothing.
     */
    public List<String[]> rankList;

    public LuckyRankHolder(View view, Activity activity) {

        this.activity = activity;
        this.root = view;

        view.findViewById(R.id.btn_week_bang).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a remembered login the tap opens the login screen instead; the click is
                // tracked before the early return, so both paths record it once.
                if (!App.getInstance().isRememberLogin()) {
                    NewLoginActivity.launch(LuckyRankHolder.this.activity);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    if(rankList != null) {
                        QuestionWeekRankDialog dialog = new QuestionWeekRankDialog(LuckyRankHolder.this.activity);
                        dialog.show();
                        dialog.setRankItems(rankList);
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        view.findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShuangtibangRuleDialog dialog = new ShuangtibangRuleDialog(LuckyRankHolder.this.activity);
                dialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        luckCard = view.findViewById(R.id.card1);
        rankCard = view.findViewById(R.id.card2);
        title = (TextView) view.findViewById(R.id.tv_title);
        avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        nick = (TextView) view.findViewById(R.id.tv_nick);
        slogan = (TextView) view.findViewById(R.id.tv_slogan);
        top = (TextView) view.findViewById(R.id.tv_top);
        first = (TextView) view.findViewById(R.id.tv_first);
        second = (TextView) view.findViewById(R.id.tv_second);
        third = (TextView) view.findViewById(R.id.tv_third);

        first.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
        third.setVisibility(View.GONE);
        view.setVisibility(View.GONE);

    }

    public void setActionListener(View.OnClickListener listener) {
        root.findViewById(R.id.tv_modalao).setOnClickListener(listener);
    }

    public void setTopRank(int rank) {
        // Concatenating with an empty string turns the int into text, e.g. 7 becomes "7"; passing
        // the int itself would make TextView read it as a string resource id.
        top.setText(rank+"");
    }

    public String getRankInfoId() {
        return rankInfoId;
    }

    public void bind(QuestionWeekRankResponse response) {
        // With no lucky user only its card is hidden; the root keeps its current visibility,
        // hidden from the constructor unless this or an earlier bind revealed it.
        if (response.getLuckUser() == null) {
            luckCard.setVisibility(View.GONE);
        } else {
            luckCard.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
            rankInfoId = response.getLuckUser().rankInfoId;
            title.setText("本周刷题榜 NO." + response.getLuckUser().ranking);

            // is_check picks which placeholder stands in for an empty or null user_name; a
            // non-empty name is shown as is in both branches.
            if(response.getLuckUser().is_check == 1) {
                nick.setText(TextUtils.isEmpty(response.getLuckUser().user_name) ? "无名氏大佬" : response.getLuckUser().user_name);
            } else {
                nick.setText(TextUtils.isEmpty(response.getLuckUser().user_name) ? "我是大坏蛋" : response.getLuckUser().user_name);
            }

            slogan.setText(response.getLuckUser().user_profile);
            // The avatar is cropped to a circle, with the default avatar drawable shown while
            // loading and on failure.
            Glide.with(activity).load(response.getLuckUser().avatar).transform(new CropCircleTransformation(activity)).placeholder(R.drawable.img_avantar_default).error(R.drawable.img_avantar_default).into(avatar);
            setTopRank(response.getLuckUser().top);
        }

        if(response.getRankUserList().size() == 0) {
            rankCard.setVisibility(View.GONE);
        } else {
            rankCard.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
            // Second and third are hidden first so a list shorter than the last one leaves no
            // stale names; first needs no reset because a non-empty list always fills it.
            second.setVisibility(View.GONE);
            third.setVisibility(View.GONE);
            for(int i=0; i<response.getRankUserList().size(); i++) {
                QuestionWeekRankResponse.RankUser item = response.getRankUserList().get(i);
                String nick = "";
                if(item.is_check == 1) {
                    nick = TextUtils.isEmpty(item.user_name) ? "无名氏大佬" : item.user_name;
                } else {
                    nick = TextUtils.isEmpty(item.user_name) ? "我是大坏蛋" : item.user_name;
                }

                // Only indices 0 to 2 reach a slot; entries from the fourth on are read but not
                // shown.
                if(i == 0) {
                    first.setText(nick);
                    first.setVisibility(View.VISIBLE);
                } else if(i == 1) {
                    second.setText(nick);
                    second.setVisibility(View.VISIBLE);
                } else if(i == 2) {
                    third.setText(nick);
                    third.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setRankList(List<String[]> rankList) {
        this.rankList = rankList;
    }
}
