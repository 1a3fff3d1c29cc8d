/*
 * Holds one delivery address as public fields. The editable parts have getters and setters, while
 * id and the default flag have only getters. getFullAddress builds the one-line form by joining
 * province, city, district and street address with no separator between them.
 */
package com.melrato.app.bean.address;

import java.io.Serializable;

/**
 * 收货地址；is_default 为 1 表示默认地址。
 */
public class DeliveryAddress implements Serializable {

    public int id;
    public String name;
    public String mobile;
    public String province;
    public String city;
    public String district;
    public String address;
    public int is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    /**
     * 省市区加详细地址
     */
    public String getFullAddress() {
        // This is plain string concatenation, so a null part shows as the text "null" and the
        // parts run together. For example, parts X, Y, Z and 1 give XYZ1.
        return province + city + district + address;
    }
}
