/*
 * Holds one learning resource entry; the nullable fields may be absent, and teacher_ids can list
 * several ids.
 */
package com.melrato.app.bean.data_download

data class LearnRes(
    var id: Int,
    var open_time: Long,
    var res_name: String?,
    var preview_pic: String?,
    var teacher_ids: List<Int>?,
    var proton: Int,
    var subject_type: String?,
    var shared: Int,
    var done: String?
) {
}
