/*
 * Declares the province-list request and a fixed list of university names.
 */
package app.api;

import com.melrato.app.bean.Province;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SchoolApi {
    @GET("/json/schools/provs")
    Call<List<Province>> getProvinces();


    /**
     * As an interface field this is implicitly static final; only the reference is fixed, not the
     * elements.
     */
    String[] universityNames = {
            "北京大学",
            "清华大学",
            "复旦大学",
            "浙江大学",
            "上海交通大学",
            "中国科学技术大学",
            "南京大学",
            "西安交通大学",
            "哈尔滨工业大学",
            "国内其他大学",
            "海外高校",
    };
}
