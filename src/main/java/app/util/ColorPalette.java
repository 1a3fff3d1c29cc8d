/*
 * Fixed ARGB colour ints, all with full alpha, for code that needs colours without reading the
 * theme.
 */
package app.util;

/**
 * 常用颜色的 ARGB 常量
 */
public class ColorPalette {
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_GREEN = 0xff00c7bf;
    public static final int COLOR_ORANGE = 0xffffa50d;
    public static final int COLOR_DANGER = 0xffffbd4d;

}
