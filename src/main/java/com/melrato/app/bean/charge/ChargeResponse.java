/*
 * Payment charge response whose charge payload arrives as an untyped object and is turned into a
 * Charge on demand through a JSON round trip.
 */
package com.melrato.app.bean.charge;

import app.network.ApiClient;
import app.network.response.ApiResponse;

import java.io.Serializable;

public class ChargeResponse extends ApiResponse {

    public Object chargeData;

    public Charge getCharge() {
        // Each call serializes chargeData and parses it again with a new Gson, so the returned
        // Charge is a fresh copy and edits to it are not kept.
        return ApiClient.createGson().fromJson(getChargeJson(), Charge.class);
    }

    public String getChargeJson() {
        return ApiClient.createGson().toJson(chargeData);
    }
    
    public static class Charge implements Serializable {
        
        public int amount;
        
        public long created;
        
        public Credential credential;
        
        public String order_no;

        public float getAmount() {
            // Divides the stored integer by 100, so amount 1999 gives 19.99; there is no setter
            // for amount.
            return amount / 100f;
        }

        public long getCreated() {
            return created;
        }

        public Credential getCredential() {
            return credential;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public void setCredential(Credential credential) {
            this.credential = credential;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }

    public static class Credential implements Serializable {

        public String wx_pub_qr;

        public String alipay_qr;

    }
    
    
}
