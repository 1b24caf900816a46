/*
 * Helpers that put HTML or length limits onto Android text widgets. setHtmlText first rewrites
 * left/right alignment to start/end through normalizeAlignment. It then either flattens the markup
 * with stripTags or keeps its styling through UiUtils.htmlToSpannable, and makes links clickable.
 * setMaxLength adds a length filter to whatever filters the field already has.
 */
package com.quadavan.utils;

import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TextViewUtils {

    public static String stripTags(final String source) {
        // fromHtml decodes entities first, so "&lt;b&gt;" turns into "<b>" and the regex then
        // strips it. Runs of whitespace collapse to one space.
        return Html.fromHtml(source).toString().replaceAll("\\<.*?\\>", "").replaceAll("\\s+", " ").trim();
    }

    public static String normalizeAlignment(final String source) {
        // Only the forms with no space or exactly one space after the colon are rewritten; other
        // spacing passes through unchanged.
        String temp = source.replace("text-align: right", "text-align:end");
        temp = temp.replace("text-align:right", "text-align:end");
        temp = temp.replace("text-align:left", "text-align:start");
        temp = temp.replace("text-align: left", "text-align:start");
        return temp;
    }

    public static void setHtmlText(TextView tv, final String text, final boolean removeHtml) {
        // A null view or null text makes the call do nothing.
        if (tv != null && text != null) {
            tv.setClickable(true);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            String txt = normalizeAlignment(text);
            CharSequence fText = removeHtml ? stripTags(txt) : UiUtils.htmlToSpannable(txt);

            tv.setText(fText);
        }
    }

    public static void setMaxLength(EditText editText, int length) {
        if (editText == null)  {
            BKUtilLogger.showErrorLog("bk_test", "editText id null, can't set max length");
            return;
        }

        // Existing filters are kept and the new LengthFilter goes last, so calling this twice
        // leaves two length filters and both apply.
        List<InputFilter> filterList = new ArrayList<>();
        filterList.addAll(Arrays.asList(editText.getFilters()));
        filterList.add(new InputFilter.LengthFilter(length));
        InputFilter[] newFilter = new InputFilter[filterList.size()];

        int i = 0;
        for (Iterator iterator = filterList.iterator(); iterator.hasNext(); ) {
            InputFilter inputFilter = (InputFilter) iterator.next();
            newFilter[i] = inputFilter;
            i ++;
        }

        editText.setFilters(newFilter);
    }
}
