/*
 * Models one union offer parsed by Gson: each field is bound to its snake_case JSON key through
 * SerializedName, with nested beans for the template, ladder prices, gifts and materials. Apart
 * from plain getters and setters, getDiscountContent turns the discount type and the first ladder
 * price into a highlighted HTML label, and UnionTemplateBean.getUnionTypeContent turns the union
 * type code from UnionType into a display name.
 */
package com.melrato.app.bean.live;

import android.text.Html;
import android.text.Spanned;

import app.util.PriceFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnionInfoBean {

    /**
     * Times here are ints as sent, unlike the string times in LiveSubClass; Gson fills them from
     * JSON numbers, and a value outside the int range makes parsing fail.
     */
    @SerializedName("begin_at")
    public int beginAt;
    @SerializedName("channel_type")
    public int channelType;
    @SerializedName("created_at")
    public int createdAt;

    @SerializedName("create_user")
    public int createUser;
    @SerializedName("desp")
    public String desp;
    /**
     * Compared against 1 in getDiscountContent: 1 selects the 折 wording with the value divided by
     * 10, and any other value selects the 直减 wording.
     */
    @SerializedName("discount_type")
    public int discountType;
    /**
     * Not read by getDiscountContent, which takes the value from the first LadderPricingsBean
     * instead.
     */
    @SerializedName("discount_val")
    public int discountVal;
    @SerializedName("end_at")
    public int endAt;
    @SerializedName("reject_reason")
    public String rejectReason;
    @SerializedName("state")
    public int state;
    @SerializedName("title")
    public String title;
    /**
     * Kept as sent; no method here derives it from the ladder prices or checks it against them.
     */
    @SerializedName("total_price")
    public int totalPrice;
    @SerializedName("union_id")
    public int unionId;
    /**
     * Nested object with its own SerializedName bindings; it stays null when the key is missing,
     * and getUnionTemplate returns it without a fallback.
     */
    @SerializedName("union_template")
    public UnionTemplateBean unionTemplate;
    @SerializedName("union_template_id")
    public int unionTemplateId;
    @SerializedName("updated_at")
    public int updatedAt;
    /**
     * The three list fields stay null when their keys are absent, and their getters return the
     * field unchanged, so callers must check for null before iterating.
     */
    @SerializedName("gift_list")
    public List<GiftListBean> giftList;
    @SerializedName("ladder_pricings")
    public List<LadderPricingsBean> ladderPricings;
    @SerializedName("materials_info")
    public List<MaterialsInfoBean> materialsInfo;

    /**
     * The getters and setters below read and write the public fields directly, with no conversion
     * or null fallback, so they and direct field access are interchangeable.
     */
    public int getBeginAt() {
        return beginAt;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getCreateUser() {
        return createUser;
    }

    public String getDesp() {
        return desp;
    }

    public int getDiscountType() {
        return discountType;
    }

    public int getDiscountVal() {
        return discountVal;
    }

    public int getEndAt() {
        return endAt;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getUnionId() {
        return unionId;
    }

    public UnionTemplateBean getUnionTemplate() {
        return unionTemplate;
    }

    public int getUnionTemplateId() {
        return unionTemplateId;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public List<GiftListBean> getGiftList() {
        return giftList;
    }

    public List<LadderPricingsBean> getLadderPricings() {
        return ladderPricings;
    }

    public List<MaterialsInfoBean> getMaterialsInfo() {
        return materialsInfo;
    }

    public void setBeginAt(int beginAt) {
        this.beginAt = beginAt;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setDiscountVal(int discountVal) {
        this.discountVal = discountVal;
    }

    public void setEndAt(int endAt) {
        this.endAt = endAt;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUnionId(int unionId) {
        this.unionId = unionId;
    }

    public void setUnionTemplate(UnionTemplateBean unionTemplate) {
        this.unionTemplate = unionTemplate;
    }

    public void setUnionTemplateId(int unionTemplateId) {
        this.unionTemplateId = unionTemplateId;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setGiftList(List<GiftListBean> giftList) {
        this.giftList = giftList;
    }

    public void setLadderPricings(List<LadderPricingsBean> ladderPricings) {
        this.ladderPricings = ladderPricings;
    }

    public void setMaterialsInfo(List<MaterialsInfoBean> materialsInfo) {
        this.materialsInfo = materialsInfo;
    }

    /**
     * Builds an HTML string and renders it with Html.fromHtml so the number shows in the font
     * color. Requires at least one ladder price: a null list throws NullPointerException and an
     * empty one throws IndexOutOfBoundsException from get(0).
     */
    public Spanned getDiscountContent() {
        StringBuilder description = new StringBuilder();
        // The 最高 prefix is added only when there are two or more ladder prices; the number shown
        // still comes from the first entry.
        if (getLadderPricings().size() > 1) {
            description.append("最高");
        }
        // The wording comes from the parent's discount type while the number comes from the tier,
        // so a tier cannot change the wording.
        if (getDiscountType() == 1) {
            description.append("立享");
            // Example: a first ladder discountVal of 85 becomes 8.5 before PriceFormatter.format,
            // giving 立享, the formatted 8.5 and 折.
            description.append("<font color='#FFA50D'>" + PriceFormatter.format(getLadderPricings().get(0).getDiscountVal() / 10.0) + "</font>");
            description.append("折");
        } else {
            description.append("直减");
            // The value is cast to long and passed to PriceFormatter.format unscaled; for 50 the
            // text is 直减, the formatted 50 and 元.
            description.append("<font color='#FFA50D'>" + PriceFormatter.format((long) getLadderPricings().get(0).getDiscountVal()) + "</font>");
            // 元 follows the number, so the caller gets one Spanned line in which only the number
            // is colored.
            description.append("元");
        }

        return Html.fromHtml(description.toString());
    }

    /**
     * Template of the union offer; union_type selects the display name in getUnionTypeContent, and
     * the other fields are passed through.
     */
    public static class UnionTemplateBean {

        /**
         * courseBelong and desp are strings passed through; the int fields default to 0 when their
         * keys are missing.
         */
        @SerializedName("course_belong")
        public String courseBelong;
        @SerializedName("created_at")
        public int createdAt;
        @SerializedName("deleted_at")
        public int deletedAt;
        @SerializedName("desp")
        public String desp;
        @SerializedName("goods_type")
        public int goodsType;
        @SerializedName("is_delete")
        public int isDelete;
        @SerializedName("mini_quantity")
        public int miniQuantity;
        @SerializedName("title")
        public String title;
        @SerializedName("union_template_id")
        public int unionTemplateId;
        @SerializedName("union_type")
        public int unionType;
        @SerializedName("updated_at")
        public int updatedAt;

        public String getCourseBelong() {
            return courseBelong;
        }

        public int getCreatedAt() {
            return createdAt;
        }

        public int getDeletedAt() {
            return deletedAt;
        }

        public String getDesp() {
            return desp;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public int getMiniQuantity() {
            return miniQuantity;
        }

        public String getTitle() {
            return title;
        }

        public int getUnionTemplateId() {
            return unionTemplateId;
        }

        public int getUnionType() {
            return unionType;
        }

        public int getUpdatedAt() {
            return updatedAt;
        }

        public void setCourseBelong(String courseBelong) {
            this.courseBelong = courseBelong;
        }

        public void setCreatedAt(int createdAt) {
            this.createdAt = createdAt;
        }

        public void setDeletedAt(int deletedAt) {
            this.deletedAt = deletedAt;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public void setGoodsType(int goodsType) {
            this.goodsType = goodsType;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setMiniQuantity(int miniQuantity) {
            this.miniQuantity = miniQuantity;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnionTemplateId(int unionTemplateId) {
            this.unionTemplateId = unionTemplateId;
        }

        public void setUnionType(int unionType) {
            this.unionType = unionType;
        }

        public void setUpdatedAt(int updatedAt) {
            this.updatedAt = updatedAt;
        }

        /**
         * Starts from the default name, so any code not listed, including 0 from a missing key,
         * yields 联报活动, the same text case 99 sets. Example: union type 6 yields 多学科暑秋联报.
         */
        public String getUnionTypeContent() {
            String typeContent = "联报活动";
            switch (getUnionType()) {
                // The case labels are UnionType compile-time constants, so each code must stay
                // distinct for this switch to compile.
                case UnionType.UnionTypeDefault:
                    typeContent = "联报活动";
                    break;
                case UnionType.UnionTypeMultipleSubject:
                    typeContent = "多学科联报";
                    break;
                case UnionType.UnionTypeSummerToAutumn:
                    typeContent = "暑秋联报";
                    break;
                case UnionType.UnionTypeWinterToSpring:
                    typeContent = "寒春联报";
                    break;
                case UnionType.UnionTypeAutumnToWinter:
                    typeContent = "秋寒春联报";
                    break;
                case UnionType.UnionTypeSpringToSummer:
                    typeContent = "春暑秋联报";
                    break;
                case UnionType.UnionTypeMultipleSubjectSummerToAutumn:
                    typeContent = "多学科暑秋联报";
                    break;
                case UnionType.UnionTypeMultipleSubjectWinterToSpring:
                    typeContent = "多学科寒春联报";
                    break;
                case UnionType.UnionTypeMultipleSubjectAutumnToWinterToSpring:
                    typeContent = "多学科秋寒春联报";
                    break;
                case UnionType.UnionTypeMultipleSubjectSpringToSummerToAutumn:
                    typeContent = "多学科春暑秋联报";
                    break;
            }
            return typeContent;
        }
    }

    /**
     * One ladder tier pairing class_number with its discount_val; getDiscountContent reads only
     * discountVal of the first tier and treats it according to the parent's discount type.
     */
    public static class LadderPricingsBean {

        @SerializedName("class_number")
        public int classNumber;
        @SerializedName("discount_val")
        public int discountVal;

        /**
         * Both values default to 0 when absent, and a 0 discountVal shows as 0 in the discount
         * label.
         */
        public int getClassNumber() {
            return classNumber;
        }

        public int getDiscountVal() {
            return discountVal;
        }

        public void setClassNumber(int classNumber) {
            this.classNumber = classNumber;
        }

        public void setDiscountVal(int discountVal) {
            this.discountVal = discountVal;
        }
    }

    /**
     * Entry of gift_list, held and exposed as sent with no derived values.
     */
    public static class GiftListBean {

        @SerializedName("gift_id")
        public int giftId;
        @SerializedName("num")
        public int num;
        @SerializedName("subject")
        public String subject;

        public int getGiftId() {
            return giftId;
        }

        public int getNum() {
            return num;
        }

        public String getSubject() {
            return subject;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /**
     * Entry of materials_info with id, name and quantity, exposed as sent.
     */
    public static class MaterialsInfoBean {

        @SerializedName("material_id")
        public int materialId;
        @SerializedName("name")
        public String name;
        @SerializedName("quantity")
        public int quantity;

        public int getMaterialId() {
            return materialId;
        }

        public String getName() {
            return name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setMaterialId(int materialId) {
            this.materialId = materialId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
