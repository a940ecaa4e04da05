/*
 * Sets up each test's world before it runs: it starts the backend server on its fixed port, routes
 * OkGo's HTTP client through LocalDns so the app's API hosts reach that server, registers
 * ContactsProviderStub under the contacts authority and gives the device a fixed non-empty
 * ANDROID_ID. Subclasses then drive screens through the static helpers, which all work by idling
 * Robolectric's main looper, since replies arrive on OkHttp threads and reach the UI only once
 * posted work runs. logInAsMember builds on logIn, and both leave the token and user stored in
 * MyApplication for the later steps of a test.
 */
package com.velretix.contacts.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.OkGo;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.login.PasswordLoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;
import stub.backend.BackendServer;
import stub.backend.LocalDns;
import stub.contacts.ContactsProviderStub;

/**
 * Base of the app's tests: the app (MyApplication) under Robolectric, its API hosts pointed at the backend
 * stand-in, the contacts provider stand-in registered, and a device id (ANDROID_ID, which Robolectric leaves empty).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started fresh in startApp for every test; subclasses add users and read issued codes and
     * orders through it.
     */
    protected BackendServer backend;

    private ContactsProviderStub contactsProvider;

    @Before
    public void startApp() throws Exception {
        backend = BackendServer.start(BackendServer.PORT);
        // Must happen before any screen sends a request, or OkGo would use its default client and
        // never reach the local server.
        OkGo.getInstance().setOkHttpClient(LocalDns.client());
        contactsProvider = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void closeContacts() {
        // Shut down after every test because startApp registers a new provider each time.
        contactsProvider.shutdown();
    }

    /**
     * Runs the main looper until the condition holds (replies come from OkHttp's threads).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds, running posted main-thread work
        // each round so callbacks from other threads get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more so a condition that turned true in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
        // A final idle lets work posted by the callback that met the condition, such as a finish
        // or a dialog, complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the positive button of the latest (androidx) AlertDialog.
     */
    public static void confirmLatestDialog() {
        // Idles first so that a dialog posted to the looper exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the latest toast: Toast.makeText's, or ToastUtils' (a toast with its own view).
     */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with its own view keeps its text in the view's android.R.id.message TextView, so
        // that text is read; with no toast or no view, the answer comes from ShadowToast.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The view of the activity's fragment of that class (e.g. a tab).
     */
    public static View viewOf(FragmentActivity activity, Class<? extends Fragment> type) {
        // Idles so that fragments from pending transactions are counted; the first fragment of the
        // class wins, and having none throws an AssertionError naming the class.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Logs in on the password tab of the login screen as a password user of the stand-in.
     */
    public void logIn(String mobile) throws InterruptedException {
        // The password is fixed so logIn always knows what to type.
        backend.addPasswordUser(mobile, "pass1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = viewOf(login, PasswordLoginFragment.class);
        ((EditText) page.findViewById(R.id.ed_phone)).setText(mobile);
        ((EditText) page.findViewById(R.id.ed_psw)).setText("pass1234");
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // With the agreement box checked the tap sends the login, and the login screen finishing
        // is taken as success.
        page.findViewById(R.id.mb).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Logs in, then makes the user a member: the test's own call pays an order, and the login screen's
     * fetchUserInfo stores the user again.
     */
    public void logInAsMember(String mobile) throws Exception {
        logIn(mobile);
        String token = MyApplication.getInstance().getToken();
        // Calls saveOrder directly with the user's token and subject 1 rather than going through
        // the app's screens; closing the response frees the connection.
        LocalDns.client().newCall(new Request.Builder()
                .url("https://www.app.example:8086/api/order/saveOrder").header("token", token)
                .post(new FormBody.Builder().add("subjectId", "1").build()).build()).execute().close();
        // The backend marks the order paid, but the app learns of it only when the user is fetched
        // again.
        backend.markOrderPaid(backend.lastOrderId());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // fetchUserInfo reloads and stores the user, now a member, and finishes this second login
        // screen, which waitFor waits on.
        login.fetchUserInfo(token);
        waitFor(login::isFinishing);
    }
}
