/*
 * Declares the Retrofit service for delivery addresses, where each method returns an RxJava
 * Observable that carries out its HTTP request when subscribed. The list, create, update, default,
 * delete and order-address calls use paths relative to the configured base URL. The province, city
 * and district lookups give absolute URLs, so Retrofit ignores the base URL for them and they
 * return plain lists of DeliveryAddress. Each region level is keyed by the levels above it: cities
 * need a province and districts need a province and a city.
 */
package app.api;

import com.melrato.app.bean.address.AddressListResponse;
import com.melrato.app.bean.address.DeliveryAddress;
import com.melrato.app.bean.address.OrderAddressResponse;

import app.network.response.ApiResponse;

import java.util.List;

import rx.Observable;

public interface AddressApi {

    @retrofit2.http.GET("v1/Address/get")
    Observable<AddressListResponse> getAddressList();

    /**
     * An absolute URL in the annotation replaces the base URL, so this request and the two region
     * lookups below go to a separate host.
     */
    @retrofit2.http.GET("https://cdn.example/json/schools/provs")
    Observable<List<DeliveryAddress>> getProvinces();

    /**
     * Both values are substituted into the path and URL-encoded by Retrofit, so the province and
     * city keys must be the ones returned by the earlier lookups.
     */
    @retrofit2.http.GET("https://cdn.example/json/schools/{prov}/{city}/districts")
    Observable<List<DeliveryAddress>> getDistricts(@retrofit2.http.Path("prov") String prov, @retrofit2.http.Path("city") String city);

    @retrofit2.http.GET("https://cdn.example/json/schools/{prov}/cities")
    Observable<List<DeliveryAddress>> getCities(@retrofit2.http.Path("prov") String prov);

    /**
     * Sent as a form body; a null argument for any field is left out of the body rather than sent
     * as empty.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Address/create")
    Observable<ApiResponse> createAddress(@retrofit2.http.Field("name") String name,
                                                  @retrofit2.http.Field("province") String province,
                                                  @retrofit2.http.Field("city") String city,
                                                  @retrofit2.http.Field("address") String address,
                                                  @retrofit2.http.Field("mobile") String mobile,
                                                  @retrofit2.http.Field("district") String district);

    /**
     * Takes the same fields as createAddress plus the id of the address being replaced.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Address/update")
    Observable<ApiResponse> updateAddress(@retrofit2.http.Field("id") int id,
                                                  @retrofit2.http.Field("name") String name,
                                                  @retrofit2.http.Field("province") String province,
                                                  @retrofit2.http.Field("city") String city,
                                                  @retrofit2.http.Field("address") String address,
                                                  @retrofit2.http.Field("mobile") String mobile,
                                                  @retrofit2.http.Field("district") String district);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Address/setDefault")
    Observable<ApiResponse> setDefaultAddress(@retrofit2.http.Field("id") int id);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Address/delete")
    Observable<ApiResponse> deleteAddress(@retrofit2.http.Field("id") int id);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Address/getOrderAddress")
    Observable<OrderAddressResponse> getOrderAddress(@retrofit2.http.Field("order_no") String orderNo);
}
