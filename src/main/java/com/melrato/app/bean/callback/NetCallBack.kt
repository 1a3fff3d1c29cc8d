package com.melrato.app.bean.callback

/*
    网络回调
 */
class NetCallBack<T>(val data : T?, val code : Int, val msg : String?, val extra : Any? = null)
