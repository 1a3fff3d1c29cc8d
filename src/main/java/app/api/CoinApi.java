package app.api;

import com.melrato.app.bean.quark.DepositResponse;
import com.melrato.app.bean.quark.QuarkTransactionResponse;
import com.melrato.app.bean.quark.WithdrawResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;

public interface CoinApi {
    String WITHDRAW_TYPE = "withdraw";
    String DEPOSIT_TYPE = "deposit";
    String CONSUMPTION_TYPE = "consumption";
    String REFUND_TYPE = "refund";
    String EMPTY_TYPE = "";

    @u.r.f_2("v1/ZhixinCoin/get/{page}/{type}")
    Observable<QuarkTransactionResponse> fetchTransactions(@u.r.s_2("page") int page, @u.r.s_2("type") String type,@u.r.t_2("num") int pageSize);

    @u.r.e_2
    @u.r.o_2("v1/ZhixinCoin/withdraw")
    Observable<WithdrawResponse> withdraw(@u.r.c_2("channel") String channel,
                                                       @u.r.c_2("number") String number,
                                                       @u.r.c_2("alipay_account") String zhAccount,
                                                       @u.r.c_2("user-name") String name,
                                                       @u.r.c_2("bank") String bank,
                                                       @u.r.c_2("branch") String branch,
                                                       @u.r.c_2("card_number") String bankAccount);

    @u.r.e_2
    @u.r.o_2("v1/ZhixinCoin/deposit")
    Observable<DepositResponse> deposit(@u.r.c_2("number") int number);

    @Retention(RetentionPolicy.SOURCE)
    @interface TransactionType {}
}
