// Part of the stand-in for the app's own HTTP backend: the setting that points the app's API hosts at it.
package stub.backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * The setting that points the app at the backend stand-in: maps the app's API host names to this
 * machine (127.0.0.1, or the loopback address that the in-process {@link BackendServer} listens on);
 * other names are refused, so that a run under it reaches no other server. {@link #client()} is the
 * client that the start and the tests hand OkGo: this lookup, and trust in the stand-in's certificate.
 */
public class LocalDns implements Dns {
    static final List<String> API_HOSTS = Arrays.asList(
            "www.app-vendor.example", "www.app-server.example", "www.app.example", "www.service.example");

    public static OkHttpClient client() throws IOException, GeneralSecurityException {
        X509TrustManager trust = BackendServer.trustManager();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new X509TrustManager[]{trust}, null);
        return new OkHttpClient.Builder().dns(new LocalDns()).sslSocketFactory(tls.getSocketFactory(), trust).build();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!API_HOSTS.contains(hostname)) throw new UnknownHostException(hostname);
        InetAddress address = BackendServer.runningAddress();
        return Collections.singletonList(address != null ? address : InetAddress.getByAddress(hostname, new byte[]{127, 0, 0, 1}));
    }
}
