/*
 * Charge response that adds a typed Data block with the order number, price, order time and
 * expiry, alongside the untyped chargeData inherited from ChargeResponse.
 */
package com.melrato.app.bean.charge;

public class ProtonChargeResponse extends ChargeResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Read as a plain nested object, not through the JSON round trip that getCharge uses.
     */
    public static class Data {

        public long order_at;

        public long time_expire;

        public String order_no;

        /**
         * getPrice returns this raw integer, without the divide by 100 that Charge.getAmount
         * applies.
         */
        public int price;

        public long getOrder_at() {
            return order_at;
        }

        public String getOrder_no() {
            return order_no;
        }

        public int getPrice() {
            return price;
        }

        public long getTime_expire() {
            return time_expire;
        }

        public void setOrder_at(long order_at) {
            this.order_at = order_at;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setTime_expire(long time_expire) {
            this.time_expire = time_expire;
        }
    }
}
