/*
 * Custom text view that lays out and paints its own text so rows get a fixed gap and a row ending
 * in a newline gets a paragraph gap. setMText splits the text into one String per code point and
 * one SpanSegment per span. onMeasure runs layoutText over that list to fill the ContentLine rows,
 * the widest row and the total height. onDraw then paints those rows item by item, choosing paint
 * or drawing call by span type. Layouts are cached per text string in soft references, and
 * setUseDefault hands measuring and drawing back to the stock TextView.
 */
package com.quavivio.app.bus.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 可以利用TextPaint 可设置LineHeight
 */
public class MTextView extends TextView {
    private Context context;
    private TextPaint textPaint;
    private Paint.FontMetricsInt fontMetricsInt;
    private Paint.FontMetrics fontMetrics;
    /**
     * Colour copied into textPaint before each layout; kept in step by setTextColor and handed
     * back to TextView by setUseDefault.
     */
    private int textColor;
    /**
     * Pixels added between rows, both in layoutText's height sum and in onDraw's row advance; 5
     * dp.
     */
    private float lineGap;
    /**
     * Used by onDraw instead of lineGap after a row whose last item ends in a newline; 5 dp
     * truncated to whole pixels, e.g. density 2.75 gives 13.
     */
    private int paragraphGap = (int) (DensityUtil.getDensity() * LINEGAP); //段落间距
    /**
     * Lower bound for the measured height, padding included; 20 dp until setMinHeight replaces it.
     */
    private int minHeight;
    private DisplayMetrics displayMetrics;

    private static final float LINEGAP = 5.0f;

    /**
     * Rows onDraw paints, rebuilt by layoutText or replaced by a copy from the cache; layoutText
     * keeps at most maxLines rows.
     */
    ArrayList<ContentLine> lines = new ArrayList<ContentLine>();

    /**
     * When above -1 it replaces the measured width and makes onDraw centre the first row
     * vertically; layoutText resets it to -1 and a cache hit restores the stored value.
     */
    private int fixedWidth = -1;
    /**
     * Stays 0 until setMaxWidth; only a positive value caps the width in onMeasure.
     */
    private int maxWidthLimit;

    /**
     * Widest row seen, in pixels without padding. layoutText resets it and then only raises it,
     * and a cache hit replaces it with the cached value.
     */
    private float maxLineWidth = -1;

    /**
     * One String per code point and one SpanSegment per span, in text order. layoutText splits
     * segments across rows on its own copy of this list.
     */
    private ArrayList<Object> contentList;

    /**
     * When true, onMeasure and onDraw defer to TextView; setMText turns it back off.
     */
    private boolean useDefault = false;

    /**
     * Keyed by the plain string of the text, so spans play no part in the key; soft references let
     * the collector drop entries under memory pressure.
     */
    private HashMap<String, SoftReference<CacheEntry>> cacheMap = new HashMap<String, SoftReference<CacheEntry>>();

    /**
     * Text given to setMText; span segments only exist when it is Spannable, so the Spannable
     * casts in layoutText and onDraw rely on that.
     */
    protected CharSequence text = "";

    private Paint bgPaint;
    private Rect bgRect;
    private Paint fgPaint;
    private Paint sizePaint;

    /**
     * Shared by every instance; each saved entry takes the next value.
     */
    private static int cacheSequence = 0;

    /**
     * Set by layoutText when it reads a newline item and cleared once that item's row is closed in
     * the same iteration.
     */
    private boolean newLine = false;

    /**
     * Rows past this count are neither kept by layoutText nor drawn; the row at index maxLines - 1
     * is where onDraw may put an ellipsis.
     */
    public int maxLines = Integer.MAX_VALUE;

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called by each constructor; the paints, rect and metrics objects made here are reused on
     * every layout and draw instead of being allocated per call.
     */
    public void init(Context context) {
        this.context = context;
        bgPaint = new Paint();
        bgRect = new Rect();
        fgPaint = new Paint();
        sizePaint = new Paint();
        fontMetricsInt = new Paint.FontMetricsInt();
        fontMetrics = new Paint.FontMetrics();
        contentList = new ArrayList<Object>();
        textColor = AppUtils.getColorSafe(R.color.color_text_h);
        lineGap = (int) (DensityUtil.getDensity() * LINEGAP);
        textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        lineGap = LINEGAP * DensityUtil.getDensity();
        minHeight = AppUtils.dpToPxFloat(context, 20);
        displayMetrics = new DisplayMetrics();
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        // The limit is also recorded because the custom onMeasure does not go through TextView's
        // measuring and applies it itself.
        super.setMaxWidth(maxpixels);
        maxWidthLimit = maxpixels;
    }

    @Override
    public void setMinHeight(int minHeight) {
        // Kept so the custom measure path, which bypasses TextView's own minimum, can enforce it.
        super.setMinHeight(minHeight);
        this.minHeight = minHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec, is capped by maxWidthLimit, laid out, then shrunk to the
        // widest row plus padding; height is the laid-out height unless the spec is EXACTLY.
        if(useDefault){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int measureWidth = 0, measureHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
        int tempHeight = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY: //即 mywidth match_parent或 mywidth设定了精确值
                measureWidth = tempWidth;
                break;
            case MeasureSpec.AT_MOST: //即 mywidth warp_content
                measureWidth = tempWidth;
                break;
            // Unbounded width falls back to the screen width; this cast requires the view's
            // context to be an Activity.
            case MeasureSpec.UNSPECIFIED:
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                //文本的宽度取屏幕宽度
                measureWidth = displayMetrics.widthPixels;
                break;
        }
        if (maxWidthLimit > 0) {
            measureWidth = Math.min(measureWidth, maxWidthLimit);
        }
        // The paint must carry the current size before layoutText, since every width and the font
        // metrics come from it.
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(textColor);

        // Fills lines and maxLineWidth as a side effect; the returned height excludes padding.
        int textHeight = layoutText(measureWidth);

        int paddingLeft = getCompoundPaddingLeft(), paddingRight = getCompoundPaddingRight();

        //宽度不超过最长行的宽度
        measureWidth = Math.min(measureWidth, paddingLeft + (int) maxLineWidth + paddingRight);
        if (fixedWidth > -1) {
            measureWidth = fixedWidth;
        }

        // AT_MOST and UNSPECIFIED both take the laid-out height, even when it exceeds the AT_MOST
        // size.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measureHeight = tempHeight;
                break;
            case MeasureSpec.AT_MOST:
                measureHeight = textHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureHeight = textHeight;
                break;
        }
        measureHeight += getCompoundPaddingTop() + getCompoundPaddingBottom();
        //设置最小高度
        measureHeight = Math.max(measureHeight, minHeight);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {//其实这就相当于是把文本再次绘制一次
        LogUtil.debug("this="+this);
        // Paints each stored row left to right, advancing x by each item's recorded width and y by
        // the row height plus a gap.
        if(useDefault) {
            super.onDraw(canvas);
            return;
        }
        if (lines.isEmpty()) {
            return;
        }
        int compoundPaddingLeft = getCompoundPaddingLeft();
        float lineX = compoundPaddingLeft;
        float lineY = getCompoundPaddingTop() + 0;
        // With a fixed width the first row is centred vertically in the measured height, ignoring
        // top padding.
        if (fixedWidth != -1) {
            lineY = getMeasuredHeight() / 2 - lines.get(0).height / 2.0f;
        }
        LogUtil.debug("contentLineList.size="+lines.size());
        // setMaxLines does not re-run layout, so rows kept under an older, larger limit are cut
        // here as well.
        for (int i = 0; i < lines.size() && i < maxLines; i++) {
            lineX = compoundPaddingLeft;
            ContentLine aContentList = lines.get(i);
            LogUtil.debug("aContentList.line.size()="+aContentList.items.size()+",aContentList="+aContentList.toString());
            boolean hasNewLine = false;
            for (int j = 0; j < aContentList.items.size(); j++) {
                Object o = aContentList.items.get(j);
                int itemwidth = (Integer) aContentList.itemWidths.get(j);
                textPaint.getFontMetrics(fontMetrics);
                // The baseline sits one descent above the row's bottom edge, so a row made taller
                // by a drawable span pushes its text down.
                float y = lineY + aContentList.height - textPaint.getFontMetrics().descent;
                float top = y - aContentList.height;
                float bottom = y + fontMetrics.descent;
                //当此时余下文本已经无法完全显示，且此时绘制的位置已经大于等于最大行宽，此时应该加省略号显示
                if (aContentList.lineWidth >= maxLineWidth && i == maxLines - 1) {
                    // j > size - 2 holds only for the last item, so the ellipsis replaces that
                    // item.
                    if (j > aContentList.items.size() - 2) {//只有最后一个位置或最后一个的前一个位置时需要处理
                        if (o instanceof String) {
                            String string = "...";
                            try {
                                // Drops the final character and appends the dots, e.g. "hello"
                                // becomes "hell..."; an empty string throws here and the bare
                                // "..." is drawn.
                                string = ((String) o).substring(0, ((String) o).length() - 1) + "...";
                            } catch (Exception e) {
                            }
                            canvas.drawText(string, lineX, y, textPaint);
                            // Returning ends the whole draw, so nothing after the ellipsis is
                            // painted.
                            return;
                        } else {
                            canvas.drawText("...", lineX, y, textPaint);
                            return;
                        }
                    }
                }
                if (o instanceof String) {
                    canvas.drawText((String) o, lineX, y, textPaint);
                    lineX += itemwidth;
                    //如果是\n结尾且此项为改行的最后一项 换行行距更大些 hasNewLine=true
                    if(((String) o).endsWith("\n")&&j==aContentList.items.size()-1){
                        hasNewLine = true;
                    }
                } else if (o instanceof SpanSegment) {
                    // Drawn like a drawable span, but lineX is not advanced, so the next item
                    // starts at the same x.
                    if (((SpanSegment) o).span instanceof PlaceholderSpan) {
                        Object cs = ((SpanSegment) o).span;
                        int start = ((Spannable) text).getSpanStart(cs);
                        int end = ((Spannable) text).getSpanEnd(cs);
                        ((DynamicDrawableSpan) cs).draw(canvas, text, start, end, (int) lineX, (int) lineY, (int) y, (int) (aContentList.height + lineY), textPaint);
                    } else if (((SpanSegment) o).span instanceof DynamicDrawableSpan) {
                        Object cs = ((SpanSegment) o).span;
                        int start = ((Spannable) text).getSpanStart(cs);
                        int end = ((Spannable) text).getSpanEnd(cs);
                        ((DynamicDrawableSpan) cs).draw(canvas, text, start, end, (int) lineX, (int) lineY, (int) y, (int) (aContentList.height + lineY), textPaint);
                        lineX += itemwidth;
                    } else if (((SpanSegment) o).span instanceof BackgroundColorSpan) {
                        bgPaint.setColor(((BackgroundColorSpan) ((SpanSegment) o).span).getBackgroundColor());
                        bgPaint.setStyle(Paint.Style.FILL);
                        bgRect.left = (int) lineX;
                        // The box runs from one text size above the baseline to lineGap below it,
                        // covering part of the gap to the next row.
                        bgRect.top = (int) (lineY + aContentList.height - (int) getTextSize() - fontMetrics.descent);
                        bgRect.right = bgRect.left + itemwidth;
                        bgRect.bottom = (int) (lineY + aContentList.height + lineGap - fontMetrics.descent);
                        canvas.drawRect(bgRect, bgPaint);
                        canvas.drawText(((SpanSegment) o).text.toString(), lineX, lineY + aContentList.height - fontMetrics.descent, textPaint);
                        lineX += itemwidth;
                    } else if (((SpanSegment) o).span instanceof ForegroundColorSpan) {
                        // fgPaint copies textPaint each time so only the colour differs and
                        // textPaint stays unchanged for later items.
                        fgPaint.set(textPaint);
                        fgPaint.setColor(((ForegroundColorSpan) ((SpanSegment) o).span).getForegroundColor());
                        canvas.drawText(((SpanSegment) o).text.toString(), lineX, lineY + aContentList.height - fontMetrics.descent, fgPaint);
                        lineX += itemwidth;
                    } else if (((SpanSegment) o).span instanceof CustomeAbsoluteSizeSpan) {
                        sizePaint.set(textPaint);
                        sizePaint.setColor(getResources().getColor(R.color.color_main));
                        sizePaint.setTextSize(((AbsoluteSizeSpan) ((SpanSegment) o).span).getSize());
                        canvas.drawText(((SpanSegment) o).text.toString(), lineX, lineY + aContentList.height - fontMetrics.descent - getResources().getDimensionPixelSize(R.dimen.master_text_padding), sizePaint);
                        itemwidth = itemwidth * 2 / 3;
                        lineX += itemwidth;
                    } else if (((SpanSegment) o).span instanceof AbsoluteSizeSpan) {
                        // The recorded width was measured with textPaint at the view's size, while
                        // drawing uses the span's size.
                        sizePaint.set(textPaint);
                        sizePaint.setColor(getResources().getColor(R.color.color_main));
                        sizePaint.setTextSize(((AbsoluteSizeSpan) ((SpanSegment) o).span).getSize());
                        canvas.drawText(((SpanSegment) o).text.toString(), lineX, lineY + aContentList.height - fontMetrics.descent, sizePaint);
                        lineX += itemwidth;
                    } else {
                        canvas.drawText(((SpanSegment) o).text.toString(), lineX, lineY + aContentList.height - fontMetrics.descent, textPaint);
                        lineX += itemwidth;
                    }
                }


            }

            //定义lineSpace
            if(hasNewLine)
                lineY += aContentList.height + paragraphGap;
            else
                lineY += aContentList.height + lineGap;
        }
    }

    @Override
    public void setTextColor(int color) {
        // The new colour reaches the custom path when onMeasure next copies textColor into
        // textPaint.
        super.setTextColor(color);
        textColor = color;
    }

    //记录用于绘制的内容，测量内容的绘制范围
    class ContentLine {
        /**
         * Plain strings, with adjacent characters merged into one, and SpanSegments, drawn in this
         * order.
         */
        public ArrayList<Object> items = new ArrayList<Object>();
        /**
         * Parallel to items; each width is truncated to whole pixels.
         */
        public ArrayList<Integer> itemWidths = new ArrayList<Integer>();
        /**
         * Tallest item in the row, truncated to whole pixels; a drawable span can raise it above
         * the font height.
         */
        public float height;
        /**
         * Widest row width seen when this row closed, not this row's own width; onDraw compares it
         * with maxLineWidth for the ellipsis.
         */
        public float lineWidth;

        @Override
        public String toString() {
            StringBuilder line =new StringBuilder("height:"+height+"   ");
            for(int i =0;i<items.size();i++){
                line.append(items.get(i)+":"+String.valueOf(itemWidths.get(i)));
            }
            return line.toString();
        }
    }

    //做字符串分支的具体函数 记录行数 总体宽度
    private int layoutText(int percentWidth) {
        // Breaks contentList into rows that fit the width minus compound padding, filling lines
        // and maxLineWidth and returning the height without padding; a positive cached height
        // skips all of this.
        int useableTextWidth;
        int textHeight = loadCachedHeight(text.toString(), percentWidth);
        if (textHeight > 0) {
            return textHeight;
        }
        float textSize = getTextSize();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        SpanSegment newSegment = null;
        //当前行的高度
        float textCharHeight = fontMetrics.bottom - fontMetrics.top;
        float width = 0, totalHeight = 0, textHeight1 = textSize;
        float segmentWidth = 0;
        String str = "";
        useableTextWidth = percentWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        fixedWidth = -1;
        maxLineWidth = -1;
        lines.clear();
        // Works on a copy because split spans replace their entries in the list, leaving the
        // original whole for the next layout at another width.
        ArrayList<Object> contentList = new ArrayList<Object>(this.contentList);
        boolean ellipsize = false;
        ContentLine aContentLine = new ContentLine();
        for (int i = 0; i < contentList.size(); i++) {
            Object o = contentList.get(i);
            if (o instanceof String) {
                // A newline has zero width; the row is closed right after it is appended.
                if ("\n".equals(o)) {
                    newLine = true;
                    segmentWidth = 0;
                    textHeight1 = textSize;
                } else {
                    segmentWidth = textPaint.measureText((String) o);
                    textHeight1 = textSize;
                }
            } else if (o instanceof SpanSegment) {
                int start, end;
                Object span = ((SpanSegment) o).span;
                // Drawable spans report their width and fill fontMetricsInt through getSize; their
                // top-to-bottom height can make the current row taller.
                if (span instanceof DynamicDrawableSpan) {
                    start = ((Spannable) text).getSpanStart(span);
                    end = ((Spannable) text).getSpanEnd(span);
                    segmentWidth = ((DynamicDrawableSpan) span).getSize(getPaint(), text, start,
                            end,
                            fontMetricsInt);
                    textHeight1 = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
                    if (textHeight1 > textCharHeight) {
                        textCharHeight = textHeight1;
                    }
                } else {
                    // These span types are split when they don't fit the space left on the row.
                    if (span instanceof BackgroundColorSpan || span instanceof ForegroundColorSpan || span instanceof AbsoluteSizeSpan) {
                        str = ((SpanSegment) o).text.toString();
                        segmentWidth = textPaint.measureText(str);
                        textHeight1 = textSize;
                        int len = str.length() - 1;
                        // Shortens the prefix one char at a time until it fits; e.g. for "abcd"
                        // whose full width doesn't fit but "abc" does, the loop exits with len 2
                        // and the prefix is "abc".
                        while (useableTextWidth - width < segmentWidth) {
                            segmentWidth = textPaint.measureText(str.substring(0, len));
                            len--;
                        }
                        // The prefix temp stands in for this item now, the remainder newSegment
                        // takes its slot, and i-- makes the next iteration handle the remainder;
                        // ellipsize forces the row to close before temp is placed.
                        if (len < str.length() - 1) { //余下的宽度无法容纳整个字符串时拆分成两段
                            ellipsize = true;
                            SpanSegment temp = new SpanSegment();
                            temp.start = ((SpanSegment) o).start;
                            temp.end = temp.start + len;
                            temp.text = str.substring(0, len + 1);
                            temp.span = ((SpanSegment) o).span;
                            newSegment = new SpanSegment();
                            newSegment.start = temp.end;
                            newSegment.end = ((SpanSegment) o).end;
                            newSegment.text = str.substring(len + 1, str.length());
                            newSegment.span = ((SpanSegment) o).span;
                            contentList.set(i, newSegment);
                            i--;
                            o = temp;
                        }
                    } else {
                        str = ((SpanSegment) o).text.toString();
                        segmentWidth = textPaint.measureText(str);
                        textHeight1 = textSize;
                    }
                }
            }
            //当前行放不下或字符串被拆分时换行
            if (useableTextWidth - width < segmentWidth || ellipsize) {
                // Closing a row counts its width toward maxLineWidth, keeps it only while under
                // maxLines, and starts the next row at the height of the item that overflowed.
                ellipsize = false;
                if (width > maxLineWidth) {
                    maxLineWidth = width;
                }
                width = 0;
                if (lines.size() < maxLines) {
                    lines.add(aContentLine);
                    totalHeight += aContentLine.height + lineGap;
                }
                aContentLine.lineWidth = maxLineWidth;
                aContentLine = new ContentLine();
                textCharHeight = textHeight1;
            }
            width += segmentWidth;
            // Consecutive plain strings merge into one item with summed width, so a run of text is
            // one drawText call; truncation applies to the sum, e.g. two 10.4 px chars store 10,
            // then 20.
            if (o instanceof String && aContentLine.items.size() > 0 && aContentLine.items.get(aContentLine.items.size() - 1) instanceof String) {
                String s = "";
                int size = aContentLine.items.size();
                s += aContentLine.items.get(size - 1) + (String) o;
                segmentWidth += aContentLine.itemWidths.get(size - 1);
                aContentLine.items.set(size - 1, s);
                aContentLine.itemWidths.set(size - 1, (int) segmentWidth);
                aContentLine.height = (int) textCharHeight;
            } else {
                aContentLine.items.add(o);
                aContentLine.itemWidths.add((int) segmentWidth);
                aContentLine.height = (int) textCharHeight;
            }

            // The newline stays as the row's last string item, which onDraw reads to apply
            // paragraphGap.
            if (newLine) {
                newLine = false; //这行最后一个字符立即换行
                if (lines.size() < maxLines) {
                    lines.add(aContentLine);
                    totalHeight += lineGap + textCharHeight;
                }
                if (width > maxLineWidth) {
                    maxLineWidth = width;
                }
                width = 0;
                aContentLine.lineWidth = maxLineWidth;
                aContentLine = new ContentLine();
                textCharHeight = textHeight1;
            }
        }
        if (width > maxLineWidth) {
            maxLineWidth = width;
        }
        // The last row is kept even when empty, so an empty text still yields one row of font
        // height when maxLines allows.
        if(lines.size()<maxLines){
            lines.add(aContentLine);
            totalHeight += lineGap + textCharHeight;
        }
        // No gap after the last row: two 40 px rows with a 10 px gap give 40 + 10 + 40 + 10 - 10 =
        // 90.
        totalHeight -= lineGap;
        // Stored with the usable width, padding already removed.
        saveToCache(useableTextWidth, (int) totalHeight);
        return (int) totalHeight;
    }

    private int loadCachedHeight(String contentString, int percentWidth) {
        // Returns -1 unless a live entry exists for the string with the same text size and a
        // widthLimit equal to percentWidth; a hit restores lines, maxLineWidth and fixedWidth as
        // layoutText would set them.
        SoftReference<CacheEntry> barEntryWeakRef = cacheMap.get(contentString);
        if(barEntryWeakRef == null){
            return -1;
        }
        CacheEntry entry = barEntryWeakRef.get();
        if (entry == null || entry.textSize != getTextSize()
                || percentWidth != entry.widthLimit) {
            return -1;
        }
        maxLineWidth = entry.maxLineWidth;
        // ArrayList.clone is shallow: the list is new but the ContentLine objects are shared with
        // the cache entry.
        lines = (ArrayList<ContentLine>) entry.lines.clone();
        fixedWidth = entry.forcedWidth;
        StringBuilder builder = new StringBuilder();
        for(int i =0;i<lines.size();i++){
            builder.append(lines.get(i).toString());
        }
        return entry.height;
    }

    /**
     * 保存缓存 保存计算后的数据已加速显示
     * @param widthLimit
     * @param height
     */
    private void saveToCache(int widthLimit, int height) {
        // Snapshots the current layout state under the current text string, replacing any earlier
        // entry for that string.
        CacheEntry entry = new CacheEntry();
        entry.lines = (ArrayList<ContentLine>) lines.clone();
        entry.textSize = getTextSize();
        entry.maxLineWidth = maxLineWidth;
        entry.forcedWidth = fixedWidth;
        entry.height = height;
        entry.widthLimit = widthLimit;
        entry.sequence = ++cacheSequence;
        StringBuilder builder = new StringBuilder();
        for(int i =0;i<lines.size();i++){
            builder.append(lines.get(i).toString());
        }
        SoftReference<CacheEntry> barEntryWeakRef = new SoftReference<CacheEntry>(entry);
        cacheMap.put(text.toString(), barEntryWeakRef);
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Only the field changes: TextView's own limit stays as it was, which matters once
        // setUseDefault hands drawing back to TextView, and no layout is requested.
        maxLines = maxlines;
    }

    public CharSequence getTextString(){
        // Prefers the text given to setMText and falls back to TextView's text when that is null
        // or empty.
        return !TextUtils.isEmpty(text) ? text : getText();
    }

    public void setMText(CharSequence text, int maxLines){
        // Set first so the layout requested by setMText already uses the new limit.
        this.maxLines = maxLines;
        setMText(text);
    }

    //把文本拆分为单个字符和Span段
    public void setMText(CharSequence text) {
        // Characters outside spans become one String per code point and each span one SpanSegment,
        // in text order; a layout is requested at the end.
        this.text = text;
        // The cache key ignores spans, so the old entry for this string is dropped to force a
        // fresh layout with the new spans.
        cacheMap.remove(text.toString());
        contentList.clear();

        ArrayList<SpanSegment> segmentList = new ArrayList<SpanSegment>();

        useDefault = false;


        if (text instanceof Spannable) {
            CharacterStyle[] spans;
            // Every CharacterStyle span is collected; types without their own branch in onDraw are
            // drawn with the plain paint.
            spans = ((Spannable) text).getSpans(0, text.length(), CharacterStyle.class);
            for (int i = 0; i < spans.length; i++) {
                int start = ((Spannable) text).getSpanStart(spans[i]);
                int end = ((Spannable) text).getSpanEnd(spans[i]);
                SpanSegment span = new SpanSegment();
                span.span = spans[i];
                span.start = start;
                span.end = end;
                span.text = text.subSequence(start, end);
                segmentList.add(span);
            }
        }

        SpanSegment spans[] = new SpanSegment[segmentList.size()];
        segmentList.toArray(spans);
        // Sorting by start lets the walk below meet spans in text order; Arrays.sort on objects is
        // stable, so spans with equal starts keep getSpans order.
        Arrays.sort(spans, 0, spans.length, new SegmentComparator());
        segmentList.clear();
        for (int i = 0; i < spans.length; i++) {
            segmentList.add(spans[i]);
        }


        String str = text.toString();

        int pos = 0, listIndex = 0;
        // Supplementary code points take two chars, so pos moves by two to keep surrogate pairs
        // together.
        while (pos < text.length()) {
            if (listIndex < segmentList.size()) {
                SpanSegment spanListItem = segmentList.get(listIndex);
                if (pos < spanListItem.start) {
                    Integer codePoint = str.codePointAt(pos);
                    if (Character.isSupplementaryCodePoint(codePoint)) {
                        pos += 2;
                    } else {
                        pos += 1;
                    }
                    contentList.add(new String(Character.toChars(codePoint)));
                } else if (pos >= spanListItem.start) {
                    if (pos == spanListItem.start) {
                        contentList.add(spanListItem);
                        pos = spanListItem.end;
                    }
                    listIndex++;
                }
            } else {
                Integer codePoint = str.codePointAt(pos);
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    pos += 2;
                } else {
                    pos += 1;
                }
                contentList.add(new String(Character.toChars(codePoint)));
            }
        }
        requestLayout();
    }

    /**
     * Snapshot of one layout, reused only while textSize and widthLimit match the current values.
     */
    class CacheEntry{
        public float textSize;
        public float maxLineWidth;
        public int forcedWidth;
        public int sequence;
        ArrayList<ContentLine> lines;
        public int widthLimit;
        public int height;
    }

    public void setUseDefault(boolean use) {
        // Turning it on copies the stored text and colour into TextView so its own measuring and
        // drawing show the same content.
        this.useDefault = use;
        if(use){
            this.setText(text);
            this.setTextColor(textColor);
        }
    }

    /**
     * Orders segments by ascending start; the subtraction cannot overflow since both are
     * non-negative text indices.
     */
    class SegmentComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSegments((SpanSegment) lhs, (SpanSegment) rhs);
        }

        public int compareSegments(SpanSegment d1, SpanSegment d2) {
            return d1.start - d2.start;
        }
    }

    /**
     * A span's range in text, the span object and the slice of text it covers; layoutText makes
     * narrower pieces when it splits a span across rows.
     */
    class SpanSegment {
        public int start, end;

        public Object span;
        public CharSequence text;
    }

}
