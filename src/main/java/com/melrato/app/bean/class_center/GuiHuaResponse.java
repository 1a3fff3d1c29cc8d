/*
 * Response holding a public, possibly null list of entries, each made of a picture, a type and a
 * target string.
 */
package com.melrato.app.bean.class_center;

import com.melrato.app.network.bean.BaseResponse;

import java.util.List;

public class GuiHuaResponse extends BaseResponse{

    public List<Data> data;

    public static class Data {
        public String pic;
        public String type;
        public String target;

    }
}
