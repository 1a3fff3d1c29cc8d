/*
 * Cancel button of the add-to-list dialog: clicking it only dismisses the dialog and sends no
 * request.
 */
package com.melrato.app.activity.study;

import android.content.DialogInterface;

/**
 * “加入学习清单”对话框取消按钮监听器
 * */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final CourseItemClickListener itemClickListener;

    public CancelClickListener(CourseItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
