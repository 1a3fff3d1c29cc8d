/*
 * Shows the top three names of the weekly question ranking in a card and opens the full ranking
 * dialog when the container is tapped. The constructor hides the three slots and the root; bind
 * reveals the root when the response has a lucky user or a non-empty list, even though this holder
 * shows no lucky-user data itself. The dialog rows come from setRankList and must be set before a
 * logged-in user's tap has any effect.
 */
package app.ranking.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.widget.dialog.QuestionWeekRankDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ClickSpanFactory;
import app.util.StyledText;

import java.util.List;

/**
 * 刷题榜前三名
 */
public class WeekRankHolder {

    public TextView first;
    public TextView second;
    public TextView third;
    public Activity activity;

    public View root;
    public View container;
    public View card;
    /**
     * Null until setRankList is called; while null, taps from logged-in users open nothing.
     */
    public List<String[]> rankList;

    public WeekRankHolder(View view, Activity activity) {

        this.activity = activity;
        this.root = view;

        container = view.findViewById(R.id.container);
        card = view.findViewById(R.id.card2);
        first = (TextView) view.findViewById(R.id.tv_first);
        second = (TextView) view.findViewById(R.id.tv_second);
        third = (TextView) view.findViewById(R.id.tv_third);

        first.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
        third.setVisibility(View.GONE);

        TextView more = (TextView) view.findViewById(R.id.tv_shuatibang);
        more.setText(new StyledText("每周刷题榜", new ClickSpanFactory()));
        root.setVisibility(View.GONE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a remembered login the tap opens the login screen and returns after
                // tracking, so the dialog is not shown.
                if (!App.getInstance().isRememberLogin()) {
                    NewLoginActivity.launch(WeekRankHolder.this.activity);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    if(rankList != null) {
                        QuestionWeekRankDialog dialog = new QuestionWeekRankDialog(WeekRankHolder.this.activity);
                        dialog.show();
                        dialog.setRankItems(rankList);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
    }

    public void bind(QuestionWeekRankResponse response) {
        if(response.getLuckUser() != null) {
            root.setVisibility(View.VISIBLE);
        }

        // An empty list hides only the card; the root may still show because of the lucky-user
        // check above.
        if(response.getRankUserList().size() == 0) {
            card.setVisibility(View.GONE);
        } else {
            card.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
            // Only indices 0 to 2 fill a slot, and slots are not re-hidden first, so a slot past
            // this list's end keeps what an earlier bind gave it or stays hidden from the
            // constructor.
            for(int i=0; i<response.getRankUserList().size(); i++) {
                QuestionWeekRankResponse.RankUser item = response.getRankUserList().get(i);
                String nick = "";
                // is_check selects which placeholder stands in for an empty or null user_name.
                if(item.is_check == 1) {
                    nick = TextUtils.isEmpty(item.user_name) ? "无名氏大佬" : item.user_name;
                } else {
                    nick = TextUtils.isEmpty(item.user_name) ? "我是大坏蛋" : item.user_name;
                }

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
