/*
 * Builds one address string from the address_info map, or returns an empty string when the map is
 * null.
 */
package com.melrato.app.bean.address;

import app.network.response.ApiResponse;

import java.util.HashMap;

public class OrderAddressResponse extends ApiResponse {

    public HashMap<String,String> address_info;

    public String getFullAddress(){
        if(address_info!=null){
            // Parts are joined with no separator: province P, city C, district D, address A give
            // "PCDA".
            return address_info.get("province")+address_info.get("city")+address_info.get("district")+
                    address_info.get("address");
        }else{
            return "";
        }
    }
}
