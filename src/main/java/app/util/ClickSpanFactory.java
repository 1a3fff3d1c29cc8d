package app.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Fake-bold style for titles: the stroke is thickened by the paint instead of a bold font, so
 * Chinese text looks bold with any typeface.
 */
public class ClickSpanFactory extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setFakeBoldText(true);
    }
}
