package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

/**
 * 设置题目难度标记的结果
 */
public class SetDiffcultResponse extends ApiResponse {
}
