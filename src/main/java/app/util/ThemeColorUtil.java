/*
 * Resolves named colours from an attribute of the current theme, falling back to a colour resource
 * when the theme lacks it. Each getter returns its static cache field when it is non-zero and
 * otherwise calls resolveColor. That result is returned but not stored, so an empty cache means a
 * theme lookup on every call.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;

import com.melrato.app.R;
import com.melrato.app.activity.App;

public class ThemeColorUtil {

    public static Context appContext;

    /**
     * Zero marks a cache as empty, so a colour whose ARGB value is 0 (fully transparent black) is
     * never served from the cache.
     */
    public static int brandGreenCache = 0;
    public static int brandOrangeCache = 0;
    public static int brandDangerCache = 0;
    public static int textThirdCache = 0;
    public static int textTitleCache = 0;
    public static int textPrimaryCache = 0;
    public static int textSecondCache = 0;
    public static int textLightCache = 0;
    public static int borderColorCache = 0;
    public static int disabledColorCache = 0;
    public static int statusGreenCache = 0;

    public static int getTextColorTitle(Context context) {
        // Every getter below follows this shape and differs only in the attribute, the fallback
        // resource and the cache field.
        if (textTitleCache == 0) {
            return resolveColor(context, R.attr.textColorTitle, R.color.textColorTitle);
        }
        return textTitleCache;
    }

    public static int getTextColorPrimary(Context context) {
        if(textPrimaryCache == 0){
            return resolveColor(context, R.attr.textColorPrimary, R.color.textColorPrimary);
        }
        return textPrimaryCache;
    }

    public static int getTextColorSecond(Context context) {
        if(textSecondCache == 0){
            return resolveColor(context, R.attr.textColorSecond, R.color.textColorSecond);
        }
        return textSecondCache;
    }

    public static int getTextColorThird(Context context) {
        if(textThirdCache == 0){
            return resolveColor(context, R.attr.textColorThird, R.color.textColorThird);
        }
        return textThirdCache;
    }

    public static int getTextColorLight(Context context) {
        if(textLightCache == 0){
            return resolveColor(context, R.attr.textColorLight, R.color.textColorLight);
        }
        return textLightCache;
    }

    public static int getBorderColor(Context context) {
        if(borderColorCache == 0){
            return resolveColor(context, R.attr.borderColor, R.color.borderColor);
        }
        return borderColorCache;
    }

    public static int getBrandGreen(Context context) {
        if(brandGreenCache == 0){
            return resolveColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
        }
        return brandGreenCache;
    }

    public static int getBrandOrange(Context context){
        if(brandOrangeCache == 0){
            return resolveColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
        }
        return brandOrangeCache;
    }

    public static int getBrandDanger(Context context){
        if(brandDangerCache == 0){
            return resolveColor(context, R.attr.brandDanger, R.color.brandDanger);
        }
        return brandDangerCache;
    }

    public static int getDisabledColor(Context context){
        if(disabledColorCache == 0){
            return resolveColor(context, R.attr.disabledColor, R.color.disabledColor);
        }
        return disabledColorCache;
    }

    public static int getStatusGreen(Context context){
        if(statusGreenCache == 0){
            return resolveColor(context, R.attr.statusColorGreen, R.color.statusColorGreen);
        }
        return statusGreenCache;
    }


    // 从当前主题读取颜色属性，主题中没有时使用默认颜色资源
    public static int resolveColor(Context context, @AttrRes int attrColor, @ColorRes int defaultColor) {
        // A null context falls back to the application instance. When that is also unavailable the
        // result is 0, the same value as the empty-cache marker.
        if (context == null) {
            if (App.getInstance() == null) {
                return 0;
            }
            context = App.getInstance();
        }
        // Only one attribute is requested, so index 0 of the TypedArray holds attrColor.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrColor});
        // The fallback colour is looked up before getColor runs, so the resource must exist even
        // when the theme defines the attribute.
        int color = a.getColor(0, context.getResources().getColor(defaultColor));
        // recycle hands the TypedArray back to the framework, so a must not be used after this
        // line.
        a.recycle();
        return color;
    }
}
