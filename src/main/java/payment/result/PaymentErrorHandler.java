/*
 * Shows a notice and returns true only for an EOFException on the "wx" channel, so the caller
 * knows the error has already been reported to the user.
 */
package payment.result;

import com.melrato.app.activity.App;

import java.io.EOFException;

public class PaymentErrorHandler {
    /**
     * 处理微信支付错误
     */
    public static boolean handleWeChatError(Throwable throwable, String channel) {
        if (throwable instanceof EOFException && "wx".equals(channel)) {
            App.getInstance().showToast("微信支付暂不支持, 请使用支付宝支付");
            return true;
        }

        return false;
    }
}
