/*
 * Displays a web page inside the activity using AgentWeb, with the title and address taken from
 * the launch intent. onCreate reads the address before initViews because initViews starts loading
 * it, then sets the toolbar title, falling back to a default when the title extra is empty. Back
 * presses, from both the toolbar and the device key, go back in page history first and close the
 * activity only when there is none. Pause, resume and destroy are passed on to AgentWeb's
 * lifecycle before the activity's own handling.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

import app.config.AppResources;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.StringDateUtils;

public class WebViewActivity extends BaseActivity {
    private AgentWeb agentWeb;
    private LinearLayout webContainer;
    private String url;
    /**
     * Reports load progress, from 0 to 100, to the bar created by useDefaultIndicator.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            agentWeb.getIndicatorController().setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };

    @Override
    public void initViews() {
        webContainer = this.findViewById(AppResources.IdRes.ll);
        // MATCH_PARENT for both sizes, so the web view fills the container.
        agentWeb = AgentWeb.with(this).setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(this.getResources().getColor(AppResources.ColorRes.colorPrimary))
                .setWebChromeClient(chromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Clears the web cache right after the load has been started.
        agentWeb.clearWebCache();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_web_view);
        String title = getIntent().getStringExtra("title");
        // Must be read before initViews, which loads this address.
        url = getIntent().getStringExtra("url");
        initViews();
        setActionBarTitle(StringDateUtils.isEmpty(title) ? "详情" : title, true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() returns false when there is no earlier page, and only then does the
                // activity close.
                if (!agentWeb.back()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, such as the back key while page history remains; keys it
        // does not handle go to the default handling.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
