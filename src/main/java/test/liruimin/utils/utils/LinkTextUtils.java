/*
 * Builds a SpannableString that colours every occurrence of each keyword without an underline and
 * passes taps on it to that keyword's listener.
 */
package test.liruimin.utils.utils;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * 带链接的文字：text 中每个 links 里的词着色并可点击，点击调用 listeners 中该词对应的监听。
 * TextView 需设置 LinkMovementMethod。
 */
public class LinkTextUtils {

    public static CharSequence buildLinkText(String text, List<String> links, int color, Map<String, View.OnClickListener> listeners) {
        SpannableString spannable = new SpannableString(text);
        for (String link : links) {
            // Looked up once per keyword; a keyword with no listener is still coloured, but
            // tapping it does nothing.
            View.OnClickListener listener = listeners.get(link);
            // The search resumes after the end of the previous match, so spans never overlap: for
            // "abab" and the keyword "ab", the spans cover 0–2 and 2–4.
            for (int start = text.indexOf(link); start >= 0; start = text.indexOf(link, start + link.length())) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) {
                            listener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        // Overrides ClickableSpan's default link style, so only the given colour
                        // is applied.
                        ds.setUnderlineText(false);
                    }
                }, start, start + link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
