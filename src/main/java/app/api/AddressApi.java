package app.api;

import com.melrato.app.bean.address.AddressListResponse;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.bean.address.OrderAddressResponse;

import app.client.core.network.response.ApiResponse;

import java.util.List;

import rx.Observable;

public interface AddressApi {

    @u.r.f_2("v1/Address/get")
    Observable<AddressListResponse> getAddressList();

    @u.r.f_2("https://cdn.example/json/schools/provs")
    Observable<List<DeliveryAddress>> getProvinces();

    @u.r.f_2("https://cdn.example/json/schools/{prov}/{city}/districts")
    Observable<List<DeliveryAddress>> getDistricts(@u.r.s_2("prov") String prov, @u.r.s_2("city") String city);

    @u.r.f_2("https://cdn.example/json/schools/{prov}/cities")
    Observable<List<DeliveryAddress>> getCities(@u.r.s_2("prov") String prov);

    @u.r.e_2
    @u.r.o_2("v1/Address/create")
    Observable<ApiResponse> createAddress(@u.r.c_2("name") String name,
                                                  @u.r.c_2("province") String province,
                                                  @u.r.c_2("city") String city,
                                                  @u.r.c_2("address") String address,
                                                  @u.r.c_2("mobile") String mobile,
                                                  @u.r.c_2("district") String district);

    @u.r.e_2
    @u.r.o_2("v1/Address/update")
    Observable<ApiResponse> updateAddress(@u.r.c_2("id") int id,
                                                  @u.r.c_2("name") String name,
                                                  @u.r.c_2("province") String province,
                                                  @u.r.c_2("city") String city,
                                                  @u.r.c_2("address") String address,
                                                  @u.r.c_2("mobile") String mobile,
                                                  @u.r.c_2("district") String district);

    @u.r.e_2
    @u.r.o_2("v1/Address/setDefault")
    Observable<ApiResponse> setDefaultAddress(@u.r.c_2("id") int id);

    @u.r.e_2
    @u.r.o_2("v1/Address/delete")
    Observable<ApiResponse> deleteAddress(@u.r.c_2("id") int id);

    @u.r.e_2
    @u.r.o_2("v1/Address/getOrderAddress")
    Observable<OrderAddressResponse> getOrderAddress(@u.r.c_2("order_no") String orderNo);
}
