/*
 * Draws the letter index as 27 rows of equal height and maps touch positions to a letter. Touch
 * events update select, show the letter in the optional TextView and notify the listener once per
 * change of letter. Release or cancel hides the TextView and ends the touch. setSelect marks a
 * letter without a touch, but it does not redraw the view by itself.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表旁的字母索引条：A-Z 与 #。触摸时显示并回调所触摸的字母，松开时隐藏提示。
 */
public class SideGameBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);

        void onTouchingChanged(boolean isTouching);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The highlighted letter; null means none is highlighted.
     */
    private String select;
    private TextView textView;
    private OnLetterChangeListener listener;

    public SideGameBar(Context context) {
        this(context, null);
    }

    public SideGameBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 sp converted to pixels, so the letters follow the system font size.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setSelect(String letter) {
        this.select = letter;
    }

    public void setOnChangeLis(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the view's height.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = LETTERS[i].equals(select);
            paint.setColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Centres the text in its row, with ascent negative and descent positive: for a 40 px
            // row with ascent -11 and descent 3, the baseline is (40 + 11 - 3) / 2 = 24 px below
            // the row top, which leaves 13 px above and below the glyphs.
            float baseline = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel end the touch and leave the selected letter unchanged.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(GONE);
            }
            if (listener != null) {
                listener.onTouchingChanged(false);
            }
            return true;
        }
        // The same event then falls through, so the letter under the finger is selected at once.
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouchingChanged(true);
        }
        // With a height of 540 px and y at 100, the index is 100 / 540 * 27 = 5, the letter F; the
        // clamp keeps drags above or below the view on A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
        // Moves that stay on the same letter are ignored, but a new touch always reports its
        // letter even when that letter is already selected.
        if (!letter.equals(select) || action == MotionEvent.ACTION_DOWN) {
            select = letter;
            if (textView != null) {
                textView.setText(letter);
                textView.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onLetterChanged(letter);
            }
            // Redraw so that the new letter is highlighted.
            invalidate();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
