/*
 * Fetches offline class info and group info from the server at ServerConfig's base URL, and
 * combines the class info with the user's owned sub-classes to mark purchases.
 * getOfflineClassDetail zips LiveClassRepository's cached-or-fetched sub-class list with the class
 * info response. It walks the offline sub-classes and writes the bought count, remaining price and
 * remaining ids onto the returned data. Because it reuses that live method, refreshSubClasses also
 * rewrites the shared sub-class cache entry.
 */
package app.demo.offline;

import com.melrato.app.activity.App;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.offline.GroupInfoResponse;
import com.melrato.app.bean.offline.OfflineClassInfo;
import com.melrato.app.bean.offline.OfflineClassInfoResponse;

import app.api.CartGroupApi;
import app.demo.live.LiveClassRepository;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.vip.VipPlusUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func2;

public class OfflineClassRepository {

    public static OfflineClassRepository getInstance() {
        return OfflineClassRepositoryHolder.getInstance();
    }

    /**
     * A Retrofit for the ServerConfig base URL is built on every call; nothing is sent until the
     * Observable is subscribed.
     */
    public Observable<OfflineClassInfoResponse> getOfflineClassInfo(String classId) {
        return ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(CartGroupApi.class).getOfflineClassInfo(classId);
    }

    public Observable<GroupInfoResponse> getGroupInfo(String classId, int groupId) {
        return ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(CartGroupApi.class).getNotGroupInfo(classId, groupId);
    }

    /**
     * Differs from the live variant in three ways. Only teachers with a remembered login get every
     * sub-class, no group prices are gathered, and the remaining group price is always 0. Null
     * response data yields null.
     */
    public Observable<OfflineClassInfo> getOfflineClassDetail(boolean refreshSubClasses, final String classId) {
        return Observable.zip(LiveClassRepository.getInstance().getLiveSubClasses(refreshSubClasses),
                getOfflineClassInfo(classId),
                new Func2<List<LiveSubClassLight>, OfflineClassInfoResponse, OfflineClassInfo>() {
                    @Override
                    public OfflineClassInfo call(List<LiveSubClassLight> userSubClasses, OfflineClassInfoResponse offlineClassInfoResponse) {
                        if (offlineClassInfoResponse.getData() == null) {
                            return null;
                        }
                        OfflineClassInfo classInfo = offlineClassInfoResponse.getData();
                        VipPlusUtil.isVipPlusActive(classInfo.getSubjectType());
                        List<Integer> leftSubclassIds = new ArrayList<>();
                        // 用来计算购买了几个课节
                        int buySubCount = 0;
                        int leftSubClassPrice = 0;
                        for (OfflineClassInfo.SubsInfoBean subClass : classInfo.getSubsInfo()) {
                            if (App.getInstance().isTeacher() &&
                                    App.getInstance().isRememberLogin()) {
                                subClass.setBuy(true);
                                buySubCount++;
                                continue;
                            }
                            if (subClass.getPrice() == 0) {
                                subClass.setBuy(true);
                                buySubCount++;
                            } else {
                                if (!subClass.isBuy()) {
                                    // 判断用户是否购买
                                    for (LiveSubClassLight userSub : userSubClasses) {
                                        // The user's subclass id string is parsed with
                                        // Integer.valueOf before comparing, so a non-numeric id
                                        // throws and the zip ends in an error.
                                        if (subClass.getSubclassId() == Integer.valueOf(userSub.getSubclass_id())) {
                                            subClass.setBuy(true);
                                            buySubCount++;
                                            break;
                                        }
                                    }
                                } else {
                                    buySubCount++;
                                }
                                if (!subClass.isBuy()) {
                                    // 未购买课节的信息
                                    leftSubClassPrice += subClass.getPrice();
                                    leftSubclassIds.add(subClass.getSubclassId());
                                }
                            }
                        }
                        // Any bought sub-class, free ones included, marks the whole class bought.
                        // For example, prices 0, 50 and 80 with nothing owned give buySubCount 1,
                        // remaining price 130 and two remaining ids, yet the class is marked
                        // bought.
                        if (buySubCount > 0) {
                            // 有购买过任何课节都认为购买了课程
                            classInfo.setBuy(true);
                        }
                        classInfo.setBuySubCount(buySubCount);
                        classInfo.setLeftSubClassPrice(leftSubClassPrice);
                        classInfo.setLeftSubClassIds(leftSubclassIds);
                        classInfo.setLeftSubClassGroupPrice(0);
                        return classInfo;
                    }
                });
    }

    /**
     * Lazily created shared instance through holder class initialisation, as in
     * LiveClassRepository.
     */
    public static class OfflineClassRepositoryHolder {
        public static final OfflineClassRepository INSTANCE = new OfflineClassRepository();

        public static OfflineClassRepository getInstance() {
            return INSTANCE;
        }
    }
}
