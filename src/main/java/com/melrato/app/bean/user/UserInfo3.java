package com.melrato.app.bean.user;

import com.melrato.app.network.bean.LdlBaseResponse;

/**
 * 用户信息接口的回复，只读取 code 与 message。
 */
public class UserInfo3 extends LdlBaseResponse {
}
