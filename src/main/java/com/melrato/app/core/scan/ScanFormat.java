/*
 * Lists the barcode symbologies the scanner accepts, each tied through getCode to its ZBar Symbol
 * constant.
 */
package com.melrato.app.core.scan;

import net.sourceforge.zbar.Symbol;

/**
 * 扫码识别的码制（ZBar 的 symbology 编号）：兑换码卡片上的二维码与条形码
 */
public enum ScanFormat {
    QRCODE(Symbol.QRCODE),
    CODE128(Symbol.CODE128),
    EAN13(Symbol.EAN13);

    /**
     * Cached result of values(), so callers avoid cloning the array each time.
     */
    public static final ScanFormat[] VALUES = values();

    private final int code;

    ScanFormat(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
