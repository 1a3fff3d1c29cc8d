/*
 * Pairs a total count with one list of MyRes entries, and that list may be null.
 */
package com.melrato.app.bean.data_download

data class MyResData(
    var total: Int,
    var list: List<MyRes>?
) {}
