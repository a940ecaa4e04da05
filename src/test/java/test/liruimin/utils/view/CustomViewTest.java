/*
 * Drives one CustomView through the empty, loading, no-permission and empty states again. At each
 * step it checks the progress child's visibility and the text child's text, and it records which
 * state each tap reports through the listener.
 */
package test.liruimin.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The list status view: empty by default, loading, no permission; a tap reports the state. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    /**
     * Assumes the text is the second child, after the progress view at index 0; if the child order
     * changes, these lookups break.
     */
    private static TextView text(CustomView view) {
        return (TextView) view.getChildAt(1);
    }

    @Test
    public void statesShowTheirTextAndTapsReportTheState() {
        CustomView view = new CustomView(RuntimeEnvironment.getApplication(), "本群组空空如也");
        View progress = view.getChildAt(0);
        assertEquals("本群组空空如也", text(view).getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        List<CustomView.ViewType> taps = new ArrayList<>();
        // A tap before any listener is set must not throw and is not recorded.
        view.performClick(); // no listener yet
        view.setCustomViewClickListener(taps::add);

        view.setViewType(CustomView.ViewType.LOADING);
        assertEquals(View.VISIBLE, progress.getVisibility());
        view.performClick();

        view.setPermissionText("需要读取通讯录权限");
        view.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        assertEquals(View.GONE, progress.getVisibility());
        // startsWith, because the no-permission text may carry more after the text that was set.
        assertTrue(text(view).getText().toString().startsWith("需要读取通讯录权限"));
        view.performClick();

        view.setViewType(CustomView.ViewType.EMPTY_VIEW);
        assertEquals("本群组空空如也", text(view).getText().toString());
        view.performClick();

        // Three entries: the tap made without a listener is absent, and each later tap reports the
        // state set just before it.
        assertEquals(List.of(CustomView.ViewType.LOADING, CustomView.ViewType.NO_PERMISSION_VIEW,
                CustomView.ViewType.EMPTY_VIEW), taps);
    }
}
