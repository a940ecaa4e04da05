/*
 * Opens WebViewActivity with the "title" and "url" extras and checks that the page is loaded. It
 * then drives the chrome client's progress callbacks against the progress bar and clicks the
 * toolbar's back arrow with and without page history.
 */
package test.liruimin.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppResources;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheGivenPageShowsItsProgressAndBackWithoutHistoryCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "用户协议").putExtra("url", "http://127.0.0.1:8086/agreement.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page is the first child of ll and holds the WebView at index 0 and the ProgressBar
        // at index 1, so a change to that layout breaks these casts.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(AppResources.IdRes.ll)).getChildAt(0);
        WebView webView = (WebView) page.getChildAt(0);
        ProgressBar indicator = (ProgressBar) page.getChildAt(1);
        assertEquals("http://127.0.0.1:8086/agreement.html", shadowOf(webView).getLastLoadedUrl());

        // The chrome client is called directly. Below 100 the bar shows the value and stays
        // visible, and at 100 it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, indicator.getProgress());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, indicator.getVisibility());

        // The toolbar's back arrow steps back through the page history first, then closes.
        shadowOf(webView).setCanGoBack(true);
        clickNavigation(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        clickNavigation(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Finds the navigation arrow as the toolbar's ImageButton child and clicks every ImageButton
     * present.
     */
    private static void clickNavigation(WebViewActivity activity) {
        Toolbar toolbar = activity.findViewById(AppResources.IdRes.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
