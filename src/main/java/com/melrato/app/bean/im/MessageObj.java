/*
 * Plain message holder whose canTalk reports true only when Status equals 1; any other value,
 * including the default 0, gives false.
 */
package com.melrato.app.bean.im;

public class MessageObj {
    public int Role;
    public int IsQuestion;
    public String MessageKey;
    public String UserName;
    public String Message;
    public int MessageType;
    public String UserId;
    public String NickName;
    public String HeadIcon;
    public String Data;
    public int IsAll;
    public int Status;  //是否被禁言：1正常


    public boolean canTalk() {
        return Status == 1;
    }
}
