/*
 * Wraps the class-detail reply: code, msg and result from ApiResponse plus a data object holding
 * one LiveClassInfo, with a custom deserializer that builds the envelope by hand.
 */
package com.melrato.app.bean.live.new_api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.lang.reflect.Type;

public class LiveClassInfoResponse extends ApiResponse {

    public ClassInfo getData() {
        return data;
    }

    public void setData(ClassInfo data) {
        this.data = data;
    }

    public ClassInfo data;

    /**
     * Reads the envelope fields directly and hands only the data object to the context for normal
     * deserialization.
     */
    public static class ClassInfoDeserializer implements JsonDeserializer<LiveClassInfoResponse> {

        @Override
        public LiveClassInfoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            if (json.isJsonObject()) {
                LiveClassInfoResponse response = new LiveClassInfoResponse();
                JsonObject jsonObject = json.getAsJsonObject();
                // code, msg and result must be present: JsonObject.get returns null for a missing
                // key and the chained getAs call then throws.
                response.setCode(jsonObject.get("code").getAsInt());
                response.setMsg(jsonObject.get("msg").getAsString());
                response.setResult(jsonObject.get("result").getAsInt());
                // A missing data key leaves data null, and any non-object value such as an array
                // or string is also stored as null.
                if (jsonObject.has("data")) {
                    if (jsonObject.get("data").isJsonObject()) {
                        response.data = context.deserialize(jsonObject.get("data"), ClassInfo.class);
                    } else {
                        response.data = null;
                    }
                }
                return response;
            }
            // A root that is not a JSON object yields a null response.
            return null;
        }
    }

    public class ClassInfo implements Serializable {

        public LiveClassInfo class_info;
    }

}
