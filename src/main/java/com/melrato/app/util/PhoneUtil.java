package com.melrato.app.util;

/**
 * 手机号显示: the middle of an 11-digit number is masked, "13812345678" gives "138****5678";
 * anything else is shown as it is.
 */
public class PhoneUtil {

    private PhoneUtil() {
    }

    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
