/*
 * Supplies live class data as RxJava 1 Observables, either from the Retrofit LiveApi or from JSON
 * kept in CacheManager. The two user lists, classes and sub-classes, follow the same pattern: read
 * the cache unless a refresh is requested, otherwise fetch, write the items back to the cache,
 * then emit them. getClassDetail zips the cached-or-fetched sub-class list with freshly parsed
 * class info. It then works out, on that class info, which sub-classes count as bought and what is
 * left to pay. One instance is shared through a holder class.
 */
package app.demo.live;

import android.text.TextUtils;

import com.melrato.app.activity.App;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveClassInfoResponse;
import com.melrato.app.bean.live.new_api.LiveClassListResponse;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.live.new_api.LiveSubClassListResponse;
import com.melrato.app.bean.live.new_api.UserLiveClass;
import com.melrato.app.bean.live.new_api.UserLiveClassListResponse;

import app.api.LiveApi;
import app.network.ApiClient;
import app.util.CacheManager;
import app.vip.VipPlusUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class LiveClassRepository {
    /**
     * Cache keys for the JSON of the user's class list and sub-class list. Each entry is rewritten
     * after every successful network fetch.
     */
    public final static String USER_LIVE_CLASS_CACHE_KEY = "user_liveclass";
    public final static String USER_LIVE_SUB_CLASS_CACHE_KEY = "user_livesubclass";

    /**
     * Returns the instance held by the nested holder, so every caller shares one repository.
     */
    public static LiveClassRepository getInstance() {
        return LiveClassRepositoryHolder.getInstance();
    }

    /**
     * Alias for getInstance; no new object is created.
     */
    public static LiveClassRepository create() {
        return getInstance();
    }

    /**
     * A LiveApi proxy is built from the shared Retrofit on every call. The request only runs when
     * the returned Observable is subscribed.
     */
    private Observable<UserLiveClassListResponse> fetchUserLiveClassList() {
        return ApiClient.getRetrofit().create(LiveApi.class).getUserLiveClass();
    }

    private Observable<LiveSubClassListResponse> fetchLiveSubClassList() {
        return ApiClient.getRetrofit().create(LiveApi.class).getUserSubclasses();
    }

    /**
     * The cache is read when this method is called, not at subscription. The cached list is used
     * only if the stored string is non-empty and refresh is false. Otherwise the network items are
     * written back to the cache before being emitted, so the next non-refresh call is served from
     * them.
     */
    public Observable<List<LiveSubClassLight>> getLiveSubClasses(boolean refresh) {
        Observable<List<LiveSubClassLight>> observable;
        CacheManager mCacheManager = CacheManager.getInstance(App.getInstance());
        Gson gson = ApiClient.createGson();
        String json = mCacheManager.getString(USER_LIVE_SUB_CLASS_CACHE_KEY);
        if (!TextUtils.isEmpty(json) && !refresh) {
            TypeToken<List<LiveSubClassLight>> typeToken = new TypeToken<List<LiveSubClassLight>>() {};
            List<LiveSubClassLight> cached = gson.fromJson(json, typeToken.getType());
            observable = Observable.just(cached);
        } else {
            observable = fetchLiveSubClassList().flatMap(new Func1<LiveSubClassListResponse, Observable<List<LiveSubClassLight>>>() {
                @Override
                public Observable<List<LiveSubClassLight>> call(LiveSubClassListResponse response) {
                    mCacheManager.put(USER_LIVE_SUB_CLASS_CACHE_KEY, gson.toJson(response.getItems()));
                    return Observable.just(response.getItems());
                }
            });
        }
        return observable;
    }

    /**
     * Searches sub-classes and unwraps the response. Code 1 emits the items and completes; any
     * other code ends with an error carrying the server message.
     */
    private Observable<List<LiveSubClassLight>> loadSubClasses(String subjectType, int realtimeDeduction,
                                                               int channelId, int useCoupon) {
        return ApiClient.getRetrofit().create(LiveApi.class).searchSubClasses(subjectType, realtimeDeduction, channelId, useCoupon
        ).flatMap(new Func1<LiveSubClassListResponse, Observable<List<LiveSubClassLight>>>() {
            @Override
            public Observable<List<LiveSubClassLight>> call(LiveSubClassListResponse response) {
                return Observable.create(new Observable.OnSubscribe<List<LiveSubClassLight>>() {
                    @Override
                    public void call(Subscriber<? super List<LiveSubClassLight>> subscriber) {
                        if (response.getCode() == 1) {
                            subscriber.onNext(response.getItems());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable(response.getMsg()));
                        }
                    }
                });
            }
        });
    }

    /**
     * The class info arrives as a raw string and is parsed here with a Gson that has the
     * response's own deserializer registered. A null string or null parse result errors with no
     * message. Code 1 with null data emits null and then completes. Any other code errors with the
     * server message.
     */
    public Observable<LiveClassInfo> getLiveClassInfo(String classId) {
        return ApiClient.getRetrofit().create(LiveApi.class).getClassInfo(classId).flatMap(new Func1<String, Observable<LiveClassInfo>>() {
            @Override
            public Observable<LiveClassInfo> call(String json) {
                return Observable.create(new Observable.OnSubscribe<LiveClassInfo>() {
                    @Override
                    public void call(Subscriber<? super LiveClassInfo> subscriber) {
                        if (json != null) {
                            LiveClassInfoResponse liveClassInfoResponse = new GsonBuilder().registerTypeAdapter(
                                    LiveClassInfoResponse.class, new LiveClassInfoResponse.ClassInfoDeserializer()
                            ).create().fromJson(json, LiveClassInfoResponse.class);
                            if (liveClassInfoResponse == null) {
                                subscriber.onError(new Throwable());
                            } else if (liveClassInfoResponse.getCode() == 1) {
                                if (liveClassInfoResponse.getData() == null) {
                                    subscriber.onNext(null);
                                } else {
                                    // 按照课节顺序排序
                                    Collections.sort(liveClassInfoResponse.getData().class_info.getSubclass(),
                                            new Comparator<LiveSubClassLight>() {
                                                @Override
                                                public int compare(LiveSubClassLight o1, LiveSubClassLight o2) {
                                                    // Orders sub-classes by ascending begin_at, so start
                                                    // times 300, 100, 200 become 100, 200, 300. The list
                                                    // inside the parsed response is sorted in place
                                                    // before class_info is emitted.
                                                    return Long.valueOf(o1.getBegin_at()).compareTo(o2.getBegin_at());
                                                }
                                            });
                                    subscriber.onNext(liveClassInfoResponse.getData().class_info);
                                }
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Throwable(liveClassInfoResponse.getMsg()));
                            }
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    }
                });
            }
        });
    }

    public Observable<LiveClassListResponse> getLiveClassList(String catId, int pageIndex, int pageSize) {
        return ApiClient.getRetrofit().create(LiveApi.class).searchLiveClasses(catId, pageIndex, pageSize);
    }

    /**
     * Same cache-or-network pattern as getLiveSubClasses, under the class-list key. A null
     * response becomes an error with a fixed message instead of being cached.
     */
    public Observable<List<UserLiveClass>> getUserLiveClasses(boolean refresh) {
        Observable<List<UserLiveClass>> observable;
        CacheManager mCacheManager = CacheManager.getInstance(App.getInstance());
        Gson gson = ApiClient.createGson();
        String json = mCacheManager.getString(USER_LIVE_CLASS_CACHE_KEY);
        if (!TextUtils.isEmpty(json) && !refresh) {
            TypeToken<List<UserLiveClass>> typeToken = new TypeToken<List<UserLiveClass>>() {};
            List<UserLiveClass> cached = gson.fromJson(json, typeToken.getType());
            observable = Observable.just(cached);
        } else {
            observable = fetchUserLiveClassList().flatMap(new Func1<UserLiveClassListResponse, Observable<List<UserLiveClass>>>() {
                @Override
                public Observable<List<UserLiveClass>> call(UserLiveClassListResponse response) {
                    if (response == null) {
                        return Observable.error(new Throwable("获取购买信息失败！"));
                    }
                    // 按照课节顺序排序
                    for (final UserLiveClass userLiveClass : response.getItems()) {
                        // Each class's sub-classes are sorted by begin_at before caching. The
                        // stored JSON and later cache hits are therefore already in lesson order.
                        Collections.sort(userLiveClass.getSubclass(),
                                new Comparator<LiveSubClassLight>() {
                                    @Override
                                    public int compare(LiveSubClassLight o1, LiveSubClassLight o2) {
                                        return Long.valueOf(o1.getBegin_at()).compareTo(o2.getBegin_at());
                                    }
                                });
                    }
                    mCacheManager.put(USER_LIVE_CLASS_CACHE_KEY, gson.toJson(response.getItems()));
                    return Observable.just(response.getItems());
                }
            });
        }
        return observable;
    }

    /**
     * zip emits only after both sources have produced an item, and fails if either one fails. The
     * combiner edits and returns the same class info object; a null class info is passed through
     * as null.
     */
    public Observable<LiveClassInfo> getClassDetail(boolean refreshSubClasses, String classId) {
        return Observable.zip(getLiveSubClasses(refreshSubClasses), getLiveClassInfo(classId),
                new Func2<List<LiveSubClassLight>, LiveClassInfo, LiveClassInfo>() {
                    @Override
                    public LiveClassInfo call(List<LiveSubClassLight> userSubClasses, LiveClassInfo classInfo) {
                        if (classInfo == null) {
                            return null;
                        }
                        boolean isVip = VipPlusUtil.isVipPlusActive(classInfo.getSubject_type());
                        // A VIP user is flagged with c_code -10 when the class is not online and
                        // yearly VIPs may not watch it. That flag switches off the VIP branch in
                        // the loop below.
                        if (classInfo.getOnline() == 0 && !classInfo.isYear_vip_can_watch() && isVip) {
                            // 课程未上线且不允许年费会员观看时标记为-10
                            classInfo.c_code = -10;
                        }
                        List<Integer> leftSubclassIds = new ArrayList<>();
                        // 1、整理优惠信息
                        for (LiveSubClassLight subClass : classInfo.getSubclass()) {
                            // Copies the group price of the first group whose subclass_id matches.
                            // The sub-class id string is parsed with Integer.valueOf, so a
                            // non-numeric id throws NumberFormatException and the zip ends in an
                            // error. A sub-class with no matching group keeps its existing group
                            // price.
                            for (LiveClassInfo.SubClassGroupInfo group : classInfo.getSubclass_group_info()) {
                                if (group.subclass_id == Integer.valueOf(subClass.getSubclass_id())) {
                                    subClass.setGroup_price(group.group_price);
                                    break;
                                }
                            }
                        }
                        // 用来计算购买了几个课节
                        int buySubCount = 0;
                        int leftSubClassPrice = 0;
                        int leftSubClassGroupPrice = 0;
                        for (LiveSubClassLight subClass : classInfo.getSubclass()) {
                            // The subject is set on every sub-class before any branch, including
                            // those that later hit continue.
                            subClass.setClass_subject(classInfo.getSubject());
                            boolean isVipPlus = false;
                            if (isVip && classInfo.c_code != -10) {// vip用户未过期且课程允许vip观看直播回放
                                isVipPlus = true;
                            }
                            // Teachers and active VIP-plus users with a remembered login get every
                            // sub-class as bought. For VIP-plus users the deadline is also set to
                            // the current VIP end. These sub-classes never add to the unpaid
                            // totals.
                            if ((App.getInstance().isTeacher() || isVipPlus) &&
                                    App.getInstance().isRememberLogin()) {
                                if (isVipPlus && VipPlusUtil.getCurrentVipPlus() != null) {
                                    subClass.setDeadline_at(VipPlusUtil.getCurrentVipPlus().end_at);
                                }
                                subClass.setBuy(true);
                                buySubCount++;
                                continue;
                            }
                            if (subClass.getPrice() == 0) {
                                subClass.setBuy(true);
                                buySubCount++;
                            } else {
                                // A sub-class already marked bought by the server is counted
                                // directly. Otherwise it is matched by string equality of
                                // subclass_id against the user's list, and the break counts it at
                                // most once.
                                if (!subClass.isBuy()) {
                                    // 判断用户是否购买
                                    for (LiveSubClassLight userSub : userSubClasses) {
                                        if (subClass.getSubclass_id().equals(userSub.getSubclass_id())) {
                                            subClass.setBuy(true);
                                            buySubCount++;
                                            break;
                                        }
                                    }
                                } else {
                                    buySubCount++;
                                }
                                // Only paid sub-classes that are still unbought feed the remaining
                                // price, the remaining group price and the id list.
                                if (!subClass.isBuy()) {
                                    // 未购买课节的信息
                                    leftSubClassPrice += subClass.getPrice();
                                    // 套餐价
                                    leftSubClassGroupPrice += subClass.getGroup_price();
                                    leftSubclassIds.add(Integer.valueOf(subClass.getSubclass_id()));
                                }
                            }
                        }
                        // Example: three sub-classes priced 0, 50 and 80, where the user owns the
                        // 50 one, give buySubCount 2, remaining price 80 and one remaining id, so
                        // the class stays unbought. An empty sub-class list gives 0 and never
                        // marks the class bought.
                        if (buySubCount > 0 && buySubCount == classInfo.getSubclass().size()) {
                            // 如果购买的课节数和课程的课节数量一致，则表示已购买课程
                            classInfo.setBuy(true);
                        }
                        classInfo.setBuySubCount(buySubCount);
                        classInfo.setLeftSubClassPrice(leftSubClassPrice);
                        classInfo.setLeftSubClassIds(leftSubclassIds);
                        classInfo.setLeftSubClassGroupPrice(leftSubClassGroupPrice);
                        return classInfo;
                    }
                });
    }

    /**
     * The static field is created when this class is initialised, which the JVM does on first
     * access. This gives a lazily created single instance without explicit locking.
     */
    public static class LiveClassRepositoryHolder {
        public static final LiveClassRepository INSTANCE = new LiveClassRepository();

        public static LiveClassRepository getInstance() {
            return INSTANCE;
        }
    }
}
