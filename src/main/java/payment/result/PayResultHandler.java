/*
 * Turns an onActivityResult triple into a result string for the caller to compare. For the Ping++
 * request code it returns the SDK's raw pay_result extra and logs a label plus any error or extra
 * message. For request code 101 it maps RESULT_OK and RESULT_CANCELED to "success" and "cancel",
 * with a toast. Every other case yields "".
 */
package payment.result;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melrato.app.activity.App;
import com.pingplusplus.android.Pingpp;

import app.util.Logger2;

public class PayResultHandler {

    /**
     * 解析支付结果
     */
    public static String parseResult(int requestCode, int resultCode, Intent data) {
        String paySuccess = "";
        String payResult = "";
        String payErrorMsg  = "";
        String extraMsg = "";

        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // A non-OK result code returns the initial empty string without reading data.
            if (resultCode == Activity.RESULT_OK) {
                paySuccess = data.getExtras().getString("pay_result");
                // Only "invalid" shows a toast here; the other known values are only logged, and
                // an unknown value leaves payResult empty but is still returned.
                if (paySuccess.equals("success")) {
                    //支付成功
                    payResult = "支付成功";

                } else if (paySuccess.equals("cancel")) {
                    //支付取消
                    payResult = "取消支付";

                } else if (paySuccess.equals("fail")) {
                    //支付失败
                    payResult = "支付失败";

                } else if (paySuccess.equals("invalid")) {
                    payResult = "未安装微信";
                    App.getInstance().showToast(payResult);
                }

                Logger2.log(payResult);

                //错误信息
                payErrorMsg = data.getExtras().getString("error_msg");
                //其他信息
                extraMsg = data.getExtras().getString("extra_msg");

                if(!TextUtils.isEmpty(payErrorMsg)){
                    Logger2.log(payErrorMsg);

                }

                if(!TextUtils.isEmpty(extraMsg)){
                    Logger2.log(extraMsg);

                }


            }

            // The raw pay_result value is returned, not the label that was logged.
            return paySuccess;

        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().showToast("支付成功");
                return "success";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                App.getInstance().showToast("取消支付");
                return "cancel";
            }

            // Result codes other than OK and CANCELED get no toast and yield "".
            return "";

        } else {
            return "";
        }
    }
}
