/*
 * Storage access fields: endpoint, bucket, object key, access key pair, security token, expiration
 * and a status code.
 */
package com.melrato.app.bean.oss;

import java.io.Serializable;

public class StsResponse implements Serializable {

    /**
     * Capitalised names must match the JSON keys exactly, as Gson uses field names when no
     * SerializedName is given.
     */
    public String Endpoint;
    public String ObjectKey;
    public String AccessKeyId;
    public String Expiration;
    public String Bucket;
    public String SecurityToken;
    public String AccessKeySecret;
    public int status;

}
