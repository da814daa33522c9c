/*
 * Caps text at 32 units, counting a character below 128 as one unit and any other character as
 * two, and trims new input so the total stays within the cap.
 */
package com.quavivio.app.bus.util;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthLimitInputFilter implements InputFilter {
    int max = 32;

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        int keep;
        // 已输入的长度和字节数
        int destLen = 0;
        int destLength = 0;
        // 新输入的的长度和字节数
        int sourceLen;
        int sourceLength = 0;
        // 已输入内容的长度和字节数
        for (destLen = 0; destLength <= max && destLen < dest.length(); destLen++) {
            if (destLen >= dstart && destLen < dend)
                continue;
            if (dest.charAt(destLen) < 128)
                destLength += 1;
            else
                destLength += 2;
        }
        if (destLength > max) {
            keep = destLen - 1;
            return dest.subSequence(0, keep);
        }

        // 新内容的长度和字节数
        for (sourceLen = 0; destLength + sourceLength <= max && sourceLen < source.length(); sourceLen++) {
            if (source.charAt(sourceLen) < 128)
                sourceLength += 1;
            else
                sourceLength += 2;
        }
        // The loop exits after the character that overflowed, so that character is dropped. For
        // example, 31 ASCII chars plus the input "中a" gives 31+2=33>32, so keep is 0.
        if (sourceLength + destLength > max)
            keep = sourceLen - 1;
        else
            keep = sourceLen;
        return source.subSequence(0, keep);
    }
}
