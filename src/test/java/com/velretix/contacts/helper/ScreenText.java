/*
 * Reads a screen's visible text into one newline-separated string, and taps list rows, forcing a
 * layout first so that a RecyclerView has bound the rows it shows.
 */
package com.velretix.contacts.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** What a screen shows and a tap on a list row, for the tests of the membership and settings screens. */
public final class ScreenText {

    private ScreenText() {
    }

    /** The texts a view shows, after a layout pass so that lists have their rows. */
    public static String text(View root) {
        // Gives an exact 1080 by 5000 size, tall enough for many rows; rows below it stay unbound
        // and their text is missing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view drops its whole subtree, and every TextView, buttons included,
        // adds one line even when its text is empty.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps row {@code position} of the list and returns the screen it starts, if any. */
    public static Intent tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The layout pass makes the row's view holder exist; a position outside the bound rows
        // gives a null holder and a NullPointerException.
        text(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
