// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (see AgentWeb): the platform's client, which the
// page screen subclasses for progress and title.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
