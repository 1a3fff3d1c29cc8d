package com.melrato.app.http.api;

import com.melrato.app.bean.live.new_api.UserLiveClass;

import java.util.List;

import app.demo.live.LiveClassRepository;
import rx.Observable;

/**
 * 我的直播课：the older name of LiveClassRepository's user class list.
 */
public class UserLiveClassApi {

    private static final UserLiveClassApi INSTANCE = new UserLiveClassApi();

    public static UserLiveClassApi getInstance() {
        return INSTANCE;
    }

    /**
     * refresh as in LiveClassRepository: true asks the server, false answers from the cached list
     * when there is one.
     */
    public Observable<List<UserLiveClass>> getUserLiveClasses(boolean refresh) {
        return LiveClassRepository.getInstance().getUserLiveClasses(refresh);
    }
}
