package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格格式化. A long price is in fen (分) and prints in yuan; whole amounts print without decimals
 * ("99"), others with at most two ("99.5", "79.55"), rounded half up. The symbol constants are the names the callers use
 * for the same "￥".
 */
public class PriceFormatter {

    public static final String CURRENCY_SYMBOL = "￥";
    public static final String currencySymbol = CURRENCY_SYMBOL;
    public static final String symbol = CURRENCY_SYMBOL;
    public static final String SYMBOL = CURRENCY_SYMBOL;
    public static final String CURRENCY = CURRENCY_SYMBOL;
    public static final String PRICE_PREFIX = CURRENCY_SYMBOL;

    private PriceFormatter() {
    }

    public static String format(long price) {
        return format(price / 100.0);
    }

    public static String format(double price) {
        return new BigDecimal(Double.toString(price)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(long price) {
        return format(price);
    }
}
