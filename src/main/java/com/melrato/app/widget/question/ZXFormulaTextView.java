/*
 * Shows question text that mixes LaTeX formulas with HTML. setFormulaStr trims leading and
 * trailing breaks, rewrites \tag{…}, and swaps each formula found by formulaPatterns for a
 * numbered formula tag while parsing the formula into formulaCache. It then hands the HTML to
 * Html.fromHtml. During parsing, FormulaTagHandler meets those tags, draws each cached formula to
 * a bitmap, spans it over the tag's text, and drops script and head content. FormulaImageGetter
 * loads img sources with Glide and resizes them to fit the screen once loaded, while
 * ImageClickSpan reports taps on images to an OnImageClickListener.
 */
package com.melrato.app.widget.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import core.shared.app.util.BitmapUtils;
import app.util.Logger2;
import app.network.ServerConfig;
import app.view.span.VerticalLineSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scilab.forge.jlatexmath.core.AjLatexMath;
import org.scilab.forge.jlatexmath.core.Insets;
import org.scilab.forge.jlatexmath.core.TeXFormula;
import org.scilab.forge.jlatexmath.core.TeXIcon;
import org.xml.sax.XMLReader;

public class ZXFormulaTextView extends AppCompatTextView {

    public final String TAG= ZXFormulaTextView.class.getSimpleName();

    /**
     * Maps the number written into a formula tag's src to its parsed TeXFormula. replaceFormulas
     * fills it and handleEndTag reads it within the same setFormulaStr call. Numbering restarts at
     * 0 on each call, so a later call overwrites the keys of an earlier one.
     */
    public Map<Integer, TeXFormula> formulaCache = new HashMap<>();
    /**
     * Width in pixels that rendered formulas are scaled down to. handleEndTag applies it only when
     * it is above 600, so the default 0 leaves formulas at full size.
     */
    public int maxFormulaWidth;

    /**
     * Matches one or two dollar signs, the shortest non-empty text, then one or two dollar signs,
     * with the body in group 1. For $$x$$ the optional second $ is taken on each side, so group 1
     * is just x.
     */
    public static final Pattern dollarFormulaPattern = Pattern.compile("(?i)\\$\\$?((.|\\n)+?)\\$\\$?");
    /**
     * Opens with \( or \[ and closes with \) or \], with the body in group 1. The two sides are
     * not required to be of the same kind.
     */
    public static final Pattern bracketFormulaPattern = Pattern.compile("(?i)\\\\[(\\[]((.|\\n)*?)\\\\[\\])]");
    public static final Pattern TEXTagFormulaPattern = Pattern.compile("(?i)\\[tex]((.|\\n)*?)\\[/tex]");
    /**
     * Has no group for the body, because its only group is the last single repeated character.
     * That is why replaceFormulas reads group 0, the whole match, for this pattern.
     */
    public static final Pattern BEGINEndBlockPattern = Pattern.compile("(?i)\\\\begin\\{.*?\\}(.|\\n)*?\\\\end\\{.*?\\}");
    /**
     * replaceFormulas runs these in this sequence, and its realGroups lookup and its i==1 check
     * depend on the positions. Text replaced by an earlier pattern becomes a formula tag, which
     * none of the later patterns match.
     */
    public static final Pattern[] formulaPatterns = new Pattern[]{dollarFormulaPattern,
            bracketFormulaPattern, TEXTagFormulaPattern, BEGINEndBlockPattern};

    public ZXFormulaTextView(Context context) {
        super(context);
        initLatexMath(context, null, 0);
    }

    public ZXFormulaTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLatexMath(context, attrs, 0);
    }

    public ZXFormulaTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLatexMath(context, attrs, defStyleAttr);
    }

    /**
     * Every constructor routes here, so AjLatexMath is initialised with a context before
     * setFormulaStr builds any TeXFormula.
     */
    private void initLatexMath(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        AjLatexMath.init(context);
    }

    /**
     * Null or empty input returns early and leaves the current text as it is. Otherwise
     * replaceFormulas must run first, because it fills formulaCache, which the tag handler reads
     * while Html.fromHtml parses the result.
     */
    public void setFormulaStr(String formulaStr){
        if(TextUtils.isEmpty(formulaStr)){
            return;
        }
        String newStr = replaceFormulas(formulaStr);


        Html.TagHandler customTagHandler = new FormulaTagHandler(this);
        Html.ImageGetter imageGetter = new FormulaImageGetter(getContext(), this);
        setText(Html.fromHtml(newStr, imageGetter, customTagHandler));
    }


    /**
     * Receives the source of a tapped image from ImageClickSpan. It may stay null, in which case
     * taps do nothing.
     */
    public OnImageClickListener imageClickListener;
    public void setOnImageClickListener(OnImageClickListener onImageClickListener){
        this.imageClickListener = onImageClickListener;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        super.setLetterSpacing(letterSpacing);
    }

    /**
     * Html.fromHtml calls handleTag for the tags it does not handle itself, in document order.
     * sizeStack records text offsets at opening tags and sourceStack records the src of each
     * formula tag. Closing tags pop both in LIFO order, which keeps nested tags paired.
     */
    public class FormulaTagHandler implements Html.TagHandler {

        public TextView textView;
        public FormulaTagHandler(TextView tv){
            textView = tv;
        }

        public Stack<Integer> sizeStack = new Stack<>();
        public Stack<String> sourceStack = new Stack<>();
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (opening) {
                handleStartTag(tag, output, xmlReader);
            } else {
                handleEndTag(tag, output);
            }
            // After an img tag, the ImageSpan on the last character is looked up and an
            // ImageClickSpan with the same source is laid over it, so a tap reports that source.
            if(tag.equalsIgnoreCase("img")){
                int pos = output.length();
                String src = output.getSpans(pos - 1, pos, ImageSpan.class)[0].getSource();
                output.setSpan(new ImageClickSpan(ZXFormulaTextView.this.getContext(), src), pos - 1, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private void handleStartTag(String tag, Editable output, XMLReader xmlReader) {

            Log.d(TAG, String.format("handleStartTAG tag = %s, ouput = %s", tag, output.toString()));
            // Script and head record where their content starts, so the closing tag can remove it.
            if(tag.equalsIgnoreCase("script") || tag.equalsIgnoreCase("head")){
                sizeStack.push(output.length());
            }else if(tag.equalsIgnoreCase("formula")){
                sizeStack.push(output.length());
                String src = getAttributeValue(xmlReader, "src");
                sourceStack.push(src);
            }
        }

        private void handleEndTag(String tag, Editable output) {
            Log.d(TAG, String.format("handleEndTAG tag = %s, ouput = %s", tag, output.toString()));
            if(tag.equalsIgnoreCase("script") || tag.equalsIgnoreCase("head")){
                // Deletes everything appended since the matching opening tag, so script and head
                // content is never shown.
                output.delete(sizeStack.pop(), output.length());
            } else if(tag.equalsIgnoreCase("formula")){
                String key = sourceStack.pop();
                // A formula tag without a readable src returns here without drawing anything.
                if(key == null || "".equals(key)){
                    return;
                }
                TeXFormula formula = formulaCache.get(Integer.valueOf(key));
                // The icon size is the text size divided by density, so formulas follow the view's
                // font size. Insets of 5 on each side pad the drawn icon.
                TeXIcon icon = formula.new TeXIconBuilder().setStyle(2).setSize(textView.getPaint().getTextSize()/textView.getPaint().density)
                        .setWidth(9, textView.getPaint().getTextSize()/textView.getPaint().density, 0)
                        .setIsMaxWidth(true)
                        .setInterLineSpacing(9, AjLatexMath.getLeading(textView.getPaint().getTextSize()/textView.getPaint().density)).build();
                icon.setInsets(new Insets(5, 5, 5, 5));

                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                // hw is width over height, used below to keep the aspect ratio when scaling.
                float hw = (float) w / h;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The formula is drawn on a white background.
                canvas.drawColor(Color.WHITE);
                icon.paintIcon(canvas, 0, 0);
                // Scales down only when a cap above 600 is set and the formula is wider than it.
                // For a 1200×100 bitmap and a cap of 800, hw is 12 and the result is 800×66.
                if(maxFormulaWidth > 600 && w > maxFormulaWidth){
                    int mw = maxFormulaWidth;
                    int mh = (int) (mw/hw);
                    Bitmap mBm = BitmapUtils.scaleBitmap(bitmap, mw, mh);
                    BitmapDrawable drawable = new BitmapDrawable(ZXFormulaTextView.this.getResources(), mBm);
                    drawable.setBounds(0, 0, mw, mh);
                    // The span runs from the offset pushed at the opening formula tag to the
                    // current end. That range covers the five letters written inside the tag, so
                    // the drawable is attached over them.
                    output.setSpan(new VerticalLineSpan(drawable, 1), sizeStack.pop(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else{
                    BitmapDrawable drawable = new BitmapDrawable(ZXFormulaTextView.this.getResources(), bitmap);
                    drawable.setBounds(0, 0, w, h);
                    output.setSpan(new VerticalLineSpan(drawable, 1), sizeStack.pop(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }


        // Reads an attribute of the element being parsed from TagSoup's internal fields
        private String getAttributeValue(XMLReader xmlReader, String attrName){
            try {
                // Html.TagHandler receives no attributes, so this is the only route to a formula
                // tag's src. It returns the value of the first attribute whose local name equals
                // attrName.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                // Attributes are read from a flat array holding five strings per attribute (uri,
                // local name, qualified name, type, value), so i * 5 + 1 is the local name and i
                // * 5 + 4 its value. Any missing field or a failed cast ends in the catch and
                // yields null.
                Field data = atts.getClass().getDeclaredField("data");
                data.setAccessible(true);
                String[] dataArr = (String[]) data.get(atts);
                Field length = atts.getClass().getDeclaredField("length");
                length.setAccessible(true);
                int len = (int) length.get(atts);
                for (int i = 0; i < len; i++) {
                    if (attrName.equals(dataArr[i * 5 + 1])) {
                        return dataArr[i * 5 + 4];
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * LinkMovementMethod is what dispatches taps to ClickableSpans such as ImageClickSpan. Image
     * clicks therefore reach the listener only after enableLinkMovement(true), and false removes
     * the movement method.
     */
    public void enableLinkMovement(boolean enable){
        setMovementMethod(enable ? LinkMovementMethod.getInstance() : null);
    }

    /**
     * Only formulas rendered by a later setFormulaStr call are affected, since scaling happens
     * while the text is parsed.
     */
    public void setMaxFomulaWidth(int maxWidth){
        this.maxFormulaWidth = maxWidth;
    }

    /**
     * Returns an empty LevelListDrawable at once so Html.fromHtml can finish, then fills it in
     * when Glide delivers the bitmap. The screen size is read once, at construction.
     */
    public class FormulaImageGetter implements Html.ImageGetter {

        public Context context;
        public TextView textView;
        public int screenW, screenH;

        public FormulaImageGetter(Context context, TextView textView) {
            this.context = context;
            this.textView = textView;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenW = dm.widthPixels;
            screenH = dm.heightPixels;
        }

        @Override
        public Drawable getDrawable(String source) {

            final LevelListDrawable levelListDrawable = new LevelListDrawable();

            // The width limit is the screen width minus the view's horizontal padding, and the
            // height limit is a quarter of the screen height.
            int maxW = screenW - textView.getPaddingLeft() - textView.getPaddingRight();
            int maxH = (int) (screenH*0.25);

            String url;
            // Any source starting with http, which also covers https, is used as is. Any other
            // source is appended to the API base URL.
            if(source.startsWith("http") || source.startsWith("https")){
                url = source;
            }else{
                url = ServerConfig.getApiUrl()+source;
            }

            Glide.with(context).
                    asBitmap().
                    load(url).
                    into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            // The loaded bitmap becomes level 1, and setLevel(1) below makes it
                            // the one that is drawn.
                            levelListDrawable.addLevel(1, 1, drawable);
                            float hw = (float) resource.getWidth() / resource.getHeight();
                            int w = resource.getWidth();
                            int h = resource.getHeight();

                            Logger2.debug(TAG, "origin image w, h = " + w +" , "+h +"  max w, h=" + maxW+" , "+ maxH);
                            // Height is capped first, then width, keeping the aspect ratio through
                            // hw. On a 1080×1920 screen without padding, maxW is 1080 and maxH is
                            // 480. A 1000×800 image becomes 600×480, and a 2000×600 image, already
                            // under the height cap, becomes 1080×324.
                            if(h > maxH){
                                h = maxH;
                                w = (int) (h * hw);
                                // 但是如果宽度超过父容器了
                                if(w > maxW){
                                    w = maxW;
                                    h = (int) (w / hw);
                                }
                            }
                            // 否则看是否超过宽度
                            if(w > maxW){
                                w = maxW;
                                h = (int) (w / hw);
                            }

                            Logger2.debug(TAG, "scaled image w, h = " +w +" , "+h);
                            levelListDrawable.setBounds(0, 0,w, h) ;
                            levelListDrawable.setLevel(1);
                            // Setting the text again makes the TextView lay out with the new
                            // bounds, because the span was first measured with the empty
                            // drawable's zero bounds.
                            textView.invalidate();
                            textView.setText(textView.getText());

                        }

                    });

            return levelListDrawable;
        }


    }

    /**
     * url is the img source as written in the HTML, not the address built in FormulaImageGetter.
     */
    public interface OnImageClickListener{
        void onImageClick(View v, String url);
    }

    /**
     * Loops until neither end has a br tag or a newline, because each pass strips at most one of
     * each from each end. For br, newline, br, a, newline, the first pass leaves br followed by a,
     * and the second leaves a. Empty input comes back empty.
     */
    private String trimBreaks(String formulaStr){

        boolean trimmed = true;
        String newStr = formulaStr;
        while (trimmed){
            trimmed = false;
            if(newStr.startsWith("<br>")){
                newStr = newStr.substring(4, newStr.length());
            }
            if(newStr.endsWith("<br>")){
                newStr = newStr.substring(0, newStr.length() - 4);
            }
            if(newStr.startsWith("\n")){
                newStr = newStr.substring(1, newStr.length());
            }
            if(newStr.endsWith("\n")){
                newStr = newStr.substring(0, newStr.length() - 1);
            }
            if(newStr.startsWith("<br>") || newStr.startsWith("\n") || newStr.endsWith("<br>") || newStr.endsWith("\n")){
                trimmed = true;
            }
        }

        return newStr;
    }

    /**
     * Returns the input wrapped in html tags, with formulas replaced by formula tags numbered from
     * 0 across all patterns. Each number is the key of that formula's TeXFormula in formulaCache.
     */
    private String replaceFormulas(String formulaStr){

        String newStr = "<html>"+trimBreaks(formulaStr) +"</html>";


        // 处理 \tag
        Pattern tagPattern = Pattern.compile("\\\\tag\\{(.*?)\\}");
        Pattern[] tagPatterns = {tagPattern};
        try{
            for(int i=0; i< tagPatterns.length; i++){
                StringBuffer sb = new StringBuffer();
                Matcher matcher = tagPatterns[i].matcher(newStr);
                while (matcher.find()){
                    if(i==0){
                        matcher.appendReplacement(sb, "\\\\qquad \\\\left("+matcher.group(1)+"\\\\right)");
                    }
                }
                matcher.appendTail(sb);
                newStr = sb.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }




        // 正式替换算法
        int[] realGroups = new int[]{1, 1, 1, 0, 1};
        // realGroups gives the capture group that holds the formula for each pattern, and only its
        // first four entries are read. index keeps rising across patterns, so cache keys never
        // repeat within one call.
        int index = 0;
        for(int i=0; i< formulaPatterns.length; i++){
            Pattern pattern = formulaPatterns[i];
            Matcher matcher = pattern.matcher(newStr);
            int realGroup = realGroups[i];
            StringBuffer sb = new StringBuffer();
            while (matcher.find()){
                int wrapStart = matcher.start();
                // The whole match, delimiters included, is what gets parsed into TeXFormula. The
                // group and its start are read only for the log line.
                String formula = matcher.group(realGroup);
                String wrapFormula = matcher.group();
                int formulaStart = matcher.start(realGroup);

                Log.d(TAG, String.format("start = %d, contentStart = %d, content = %s, value = %s", wrapStart, formulaStart, formula, wrapFormula));
                // Line breaks and br tags inside a formula become spaces, and ~ becomes a \;
                // space, before parsing.
                wrapFormula = wrapFormula.replace("\n", " ").
                        replace("<br>"," ").
                        replace("<br/>", " ").
                        replace("~", "\\; ");

                formulaCache.put(index, TeXFormula.getPartialTeXFormula(wrapFormula));
                // The five letters inside the tag give the span set in handleEndTag a non-empty
                // range to cover.
                String replaceStr = "<formula src=\""+index+"\">aaaaa</formula>";


                // Bracket-delimited formulas, and dollar formulas that open with $$, get a br on
                // each side so they sit on their own line.
                if(i==1){
                    replaceStr = "<br>"+replaceStr+"<br>";
                }else if(wrapFormula.startsWith("$$")){
                    replaceStr = "<br>"+replaceStr+"<br>";
                }
                matcher.appendReplacement(sb, replaceStr);
                index++;
            }
            matcher.appendTail(sb);
            newStr = sb.toString();
        }

        return newStr;
    }

    /**
     * FormulaTagHandler lays one over each img. onClick forwards the tapped view and the img
     * source to imageClickListener when one is set.
     */
    public class ImageClickSpan extends ClickableSpan {

        public Context context;
        public String source;

        public ImageClickSpan(Context context, String source) {
            this.context = context;
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            if(imageClickListener != null){
                imageClickListener.onImageClick(v, source);
            }

        }
    }
}
