/*
 * A retryWhen function: each error either waits delayMillis before the source is resubscribed, or,
 * once the retry budget is spent, is passed downstream. retryCount lives on the instance and is
 * never reset, so one instance shares a single budget across every stream it is attached to.
 */
package payment.popup;

import app.util.Logger2;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    public final int maxRetries;
    public final int delayMillis;
    public int retryCount;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(final Throwable error) {
                // The count is incremented before the comparison. Example: with maxRetries 2 and
                // delay 500, errors 1 and 2 each wait 500 ms and retry, and error 3 is emitted.
                // With maxRetries 0 the first error is emitted at once.
                if (++retryCount <= maxRetries) {
                    Logger2.log("RetryWithDelay", "get error, it will try after " + delayMillis +
                            " millisecond, retry count " + retryCount);
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            }
        });
    }
}
