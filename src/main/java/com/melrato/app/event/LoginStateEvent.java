package com.melrato.app.event;

/**
 * 登录状态已改变（登录或退出）。
 */
public class LoginStateEvent {
}
