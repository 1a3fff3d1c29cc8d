/*
 * Builds a Material dialog, shows it at once and returns it. The dialog holds an inflated layout
 * with a fixed notice rendered from HTML and has a single close button.
 */
package app.view.chat;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;

public class NoticeDialogs {

    public static MaterialDialog buildNoticeDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The text passes through Html.fromHtml, which ignores the \n characters, so line breaks
        // come only from the <br> tags.
        View inflate = inflater.inflate(R.layout.dialog_0227, null);
        ((TextView) inflate.findViewById(R.id.text)).setText(Html.fromHtml(
                "星禾的用户大家好！\n" +
                        "<br><br>\n" +
                        "经过为期2个月的时间，星禾网站和APP已经完成第一阶段的自检自查工作。在接下来的一段日子里，" +
                        "星禾诚挚欢迎并且邀请广大用户和社会各界监督检查，帮助星禾不断进步，更好更规范地提供教育资源和教育辅助工作。" +
                        "如有改进意见，可使用网站/APP的用户反馈功能提交意见，同时开放星禾建议征集邮箱（advice@mail.example），" +
                        "接收大家的改进建议。星禾将一如既往地努力为大家提供高品质的教学内容和服务，感谢大家的支持和关心！\n" +
                        "<br><br>\n" +
                        "星禾学堂团队<br>2019年4月29日"));
        // show() builds and displays the dialog in one step, so the returned dialog is already on
        // screen; true wraps the custom view in a scroll view.
        return new MaterialDialog.Builder(context)
                .customView(inflate, true)
                .positiveText("关闭")
                .show();
    }
}
