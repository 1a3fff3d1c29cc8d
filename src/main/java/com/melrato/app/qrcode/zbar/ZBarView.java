/*
 * Decodes barcodes from camera preview frames with ZBar. The constructor sets up one ImageScanner
 * in a field. Each frame goes to processData, which wraps it as a grayscale image, may crop it to
 * the scan box, and hands it to decode.
 */
package com.melrato.app.qrcode.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.melrato.app.core.scan.ScanFormat;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarView extends QRCodeView {

    public ImageScanner scanner;

    static {
        // Loaded once, when the class is initialized, before any scanner is built.
        System.loadLibrary("iconv");
    }

    public ZBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScanner();
    }

    public void initScanner() {
        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to every symbology. A density of 3 scans every third
        // column and row.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Everything is disabled first, so only the formats in ScanFormat.VALUES, enabled below,
        // are recognized.
        scanner.setConfig(0, Config.ENABLE, 0);
        for (ScanFormat format:ScanFormat.VALUES) {
            scanner.setConfig(format.getCode(), Config.ENABLE, 1);
        }
    }

    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        Image barcode = new Image(width, height, "Y800");

        Rect rect = mScanBoxView.getScanBoxAreaRect(height);
        // Crops only on the first attempt, and only when the box fits inside the frame. A retry
        // scans the whole frame.
        if(rect != null && !isRetry && (rect.left + rect.width() <= width) && (rect.top + rect.height() <= height)) {
            barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
        }

        barcode.setData(data);

        return decode(barcode);
    }

    // Returns the first non-empty symbol data, or null if nothing was decoded
    private String decode(Image barcode) {
        // scanImage returns the number of symbols found, so 0 skips reading results.
        int result = scanner.scanImage(barcode);
        if (result != 0) {
            SymbolSet syms = scanner.getResults();
            for (Symbol sym : syms) {
                String str = sym.getData();
                if (!TextUtils.isEmpty(str)) {
                    return str;
                }
            }
        }
        return null;
    }
}
