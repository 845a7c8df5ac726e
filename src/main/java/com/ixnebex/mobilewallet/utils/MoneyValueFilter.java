package com.ixnebex.mobilewallet.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class MoneyValueFilter extends DigitsKeyListener {

    private int mDigits = 2;
    public MoneyValueFilter() {
        super(false, true);
    }

    public MoneyValueFilter(int digits) {
        super(false, true);
        mDigits = digits;
    }

    public void setDigits(int d) {
        mDigits = d;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        // Only don't allow 0 in the first pos
        if (len == 1 && source.charAt(0) == '0' && dlen > 0 && dstart == 0) {
            source = "";
            return source;
        }

        // Only don't allow 0. before the .
        if (dlen == 1 && dest.charAt(0) == '0' && source.charAt(0) != '.') {
            source = "";
            return source;
        }
        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right

                if (((dlen - (i + 1)) + len) > mDigits) {
                    source = "";
                    return source;
                } else {
                    // Replace the source with the validated text
                    return new SpannableStringBuilder(source, start, end);
                }
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                if ((dlen - dend) + (end - (i + 1)) > mDigits) {
                    source = "";
                    return source;
                } else {
                    break;
                }
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }

}
