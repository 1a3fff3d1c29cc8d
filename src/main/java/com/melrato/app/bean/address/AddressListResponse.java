/*
 * API response whose address list sits inside a serializable Data object; the getter returns an
 * immutable empty list when the list is null.
 */
package com.melrato.app.bean.address;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AddressListResponse extends ApiResponse {

    /**
     * data itself can be null, so callers check it before calling getAddresses.
     */
    public Data data;

    public static class Data implements Serializable {

        public List<DeliveryAddress> addresses;

        public List<DeliveryAddress> getAddresses() {
            return addresses == null ? Collections.EMPTY_LIST : addresses;
        }

        public void setAddresses(List<DeliveryAddress> addresses) {
            this.addresses = addresses;
        }
    }
}
