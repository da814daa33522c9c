/*
 * Builds a paged emoji panel for an EditText: the keys of EmojiUtils.emojiMap are split into pages
 * of 20, each page a RelativeLayout holding a centred seven-column GridView, and the pages go into
 * a new EmojiPagerAdapter tied to the circle indicator. Cell sizes come from the screen width so
 * that seven columns and their gaps fill the pager's inner width. Tapping a cell inserts its key
 * at the cursor and re-renders the text through TextFormatter.getEmojiText, while the adapter's
 * last cell sends a delete key instead.
 */
package com.quavivio.app.bus.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.quavivio.app.bus.adapter.EmojiGridAdapter;
import com.quavivio.app.bus.adapter.EmojiPagerAdapter;
import com.quavivio.app.bus.util.EmojiUtils;
import com.quavivio.app.bus.util.TextFormatter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelHelper {
    public static void setupEmojiPager(Activity context, EditText et, ViewPager emojiPager,
                                       EmojiPagerAdapter adapter, CirclePageIndicator
                                               indicator) {
        int emojiWidth = TextFormatter.getScreenWidth(context) -
                emojiPager.getPaddingLeft() - emojiPager.getPaddingRight();
        int gridPadding = TextFormatter.dp2px(context, 8.0F);
        // Eight gaps across a row: left and right padding plus six spacings between seven columns.
        // E.g. an inner width of 1080 px and a 24 px gap give (1080 - 192) / 7 = 126 px, the
        // integer division dropping any remainder.
        int emojiSize = (emojiWidth - (gridPadding * 8)) / 7;
        // Three rows with four gaps (top, bottom and two spacings): 126 × 3 + 96 = 474 px in that
        // example.
        int emojiHeight = emojiSize * 3 + (gridPadding * 4);
        List<RelativeLayout> pages = new ArrayList<RelativeLayout>();
        List<String> list = new ArrayList<String>();
        // Page contents follow the iteration order of the map's key set.
        for (String key : EmojiUtils.emojiMap.keySet()) {
            list.add(key);
            // 每页20个表情
            if (list.size() == 20) {
                RelativeLayout page = new RelativeLayout(context);
                page.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                page.addView(createEmojiGrid(context, et, list, emojiWidth, gridPadding,
                        emojiSize, emojiHeight));
                pages.add(page);
                // A new list is started because the finished one was handed to that page's grid.
                list = new ArrayList<String>();
            }
        }
        // Leftover keys form a shorter last page, e.g. 45 keys give pages of 20, 20 and 5.
        if (list.size() > 0) {
            RelativeLayout page = new RelativeLayout(context);
            page.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            page.addView(createEmojiGrid(context, et, list, emojiWidth, gridPadding, emojiSize,
                    emojiHeight));
            pages.add(page);
        }

        emojiPager.setAdapter(new EmojiPagerAdapter(pages));
        indicator.setViewPager(emojiPager);
    }

    private static GridView createEmojiGrid(final Context context, final EditText et,
                                            List<String> list, int emojiWidth, int gridPadding,
                                            int emojiSize, int emojiHeight) {
        GridView gridView = new GridView(context);
        // Color.alpha(0) is 0, which as a colour is fully transparent.
        gridView.setBackgroundColor(Color.alpha(0));
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(7);
        gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        gridView.setHorizontalSpacing(gridPadding);
        gridView.setVerticalSpacing(gridPadding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(emojiWidth,
                emojiHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridView.setLayoutParams(params);
        final EmojiGridAdapter adapter = new EmojiGridAdapter(context, list, emojiSize);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // 最后一项为删除键
                if (i == adapter.getCount() - 1) {
                    // A DEL key-down event makes the EditText delete before the cursor as a
                    // keyboard key would.
                    et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
                            .KEYCODE_DEL));
                } else {
                    String key = adapter.getEmojiKey(i);
                    int start = et.getSelectionStart();
                    StringBuilder sb = new StringBuilder(et.getText().toString());
                    sb.insert(start, key);
                    et.setText(TextFormatter.getEmojiText(context, et, sb.toString()));
                    // setText resets the cursor, so it is placed after the inserted key: cursor 3
                    // and a four-character key put it at 7.
                    et.setSelection(start + key.length());
                }
            }
        });
        return gridView;
    }
}
