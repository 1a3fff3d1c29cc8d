/*
 * Wraps cart contents in a Data object holding goods, union, material and teacher lists. Each list
 * is read through a getter that yields an empty list instead of null. getCanBuyCount builds on
 * that guarantee to count buyable goods, choosing its rule from the first goods entry's
 * goods_type.
 */
package com.melrato.app.bean.cart;

import com.melrato.app.bean.live.GetUnionResponse;

import app.network.response.OfflineCacheResponse;

import java.util.Collections;
import java.util.List;

public class CartResponse extends OfflineCacheResponse {

    public Data data;

    public static class Data {
        public List<GoodsInfo> goods_info;
        public List<GetUnionResponse.Data> goods_union;
        public List<MaterialInfo> material_info;
        public List<Teachers_info> teachers_info;

        /**
         * Counts entries the cart can buy. The rule comes from the first entry's goods_type alone
         * and is applied to every entry: if it is 5, an entry needs is_invalid 0, quota above
         * ordered and left_sub_price above 0; otherwise is_invalid 0 is enough. Example: types [5,
         * 1] both use the type 5 rule, while types [1, 5] both use the lenient one.
         */
        public int getCanBuyCount() {
            // An empty or null goods_info returns 0 here, before get(0) could throw on an empty
            // list.
            if (getGoods_info().size() == 0){
                return 0;
            } else if (getGoods_info().get(0).getGoods_type() == 5) {
                // goods type 5: only valid items with remaining quota and price count
                int count = 0;
                for (GoodsInfo goodsInfo: getGoods_info()){
                    if (goodsInfo.getIs_invalid() == 0  &&  goodsInfo.getQuota() > goodsInfo.getOrdered() && goodsInfo.getLeft_sub_price()>0){
                        count ++ ;
                    }
                }
                return count;
            } else {
                int count = 0;
                for (GoodsInfo goodsInfo: getGoods_info()){
                    if (goodsInfo.getIs_invalid() == 0 ){
                        count ++ ;
                    }
                }
                return count;
            }
        }

        public List<GoodsInfo> getGoods_info() {
            // A null field comes back as the shared immutable Collections.EMPTY_LIST, so callers
            // can iterate without a null check but must not add to the result; the three list
            // getters below follow the same rule.
            return goods_info == null ? Collections.EMPTY_LIST : goods_info;
        }

        public void setGoods_info(List<GoodsInfo> goods_info) {
            this.goods_info = goods_info;
        }

        public List<GetUnionResponse.Data> getGoods_union() {
            return goods_union == null ? Collections.EMPTY_LIST : goods_union;
        }

        public void setGoods_union(List<GetUnionResponse.Data> goods_union) {
            this.goods_union = goods_union;
        }

        public List<MaterialInfo> getMaterial_info() {
            return material_info == null ? Collections.EMPTY_LIST : material_info;
        }

        public void setMaterial_info(List<MaterialInfo> material_info) {
            this.material_info = material_info;
        }

        public List<Teachers_info> getTeachers_info() {
            return teachers_info == null ? Collections.EMPTY_LIST : teachers_info;
        }

        public void setTeachers_info(List<Teachers_info> teachers_info) {
            this.teachers_info = teachers_info;
        }
    }

}
