/*
 * Declares the Retrofit service for the coin balance: paged transaction history filtered by type,
 * withdrawal and deposit. The string constants are the values for the type segment of the history
 * path. TransactionType is a source-only annotation for marking parameters that take those values.
 */
package app.api;

import com.melrato.app.bean.quark.DepositResponse;
import com.melrato.app.bean.quark.QuarkTransactionResponse;
import com.melrato.app.bean.quark.WithdrawResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;

public interface CoinApi {
    /**
     * Values for the {type} path segment of fetchTransactions.
     */
    String WITHDRAW_TYPE = "withdraw";
    String DEPOSIT_TYPE = "deposit";
    String CONSUMPTION_TYPE = "consumption";
    String REFUND_TYPE = "refund";
    String EMPTY_TYPE = "";

    /**
     * Page and type are path segments, while the page size goes as the num query parameter.
     */
    @retrofit2.http.GET("v1/ZhixinCoin/get/{page}/{type}")
    Observable<QuarkTransactionResponse> fetchTransactions(@retrofit2.http.Path("page") int page, @retrofit2.http.Path("type") String type,@retrofit2.http.Query("num") int pageSize);

    /**
     * All seven fields are sent; account details for channels a caller does not use can be passed
     * as null, and Retrofit leaves null fields out of the form body.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/ZhixinCoin/withdraw")
    Observable<WithdrawResponse> withdraw(@retrofit2.http.Field("channel") String channel,
                                                       @retrofit2.http.Field("number") String number,
                                                       @retrofit2.http.Field("alipay_account") String zhAccount,
                                                       @retrofit2.http.Field("user-name") String name,
                                                       @retrofit2.http.Field("bank") String bank,
                                                       @retrofit2.http.Field("branch") String branch,
                                                       @retrofit2.http.Field("card_number") String bankAccount);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/ZhixinCoin/deposit")
    Observable<DepositResponse> deposit(@retrofit2.http.Field("number") int number);

    /**
     * SOURCE retention means the compiler discards this annotation, so it can only mark parameters
     * in source and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TransactionType {}
}
