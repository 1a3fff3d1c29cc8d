package com.melrato.app.bean.user;

import java.io.Serializable;

/**
 * 用户的考试成绩，随用户信息下发。
 */
public class Exam_result implements Serializable {
}
