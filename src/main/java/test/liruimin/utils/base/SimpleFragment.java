/*
 * Fragment base whose onFirstVisible hook runs once per visible stretch, tracked by the loaded
 * flag. onResume or onHiddenChanged(false) runs the hook while loaded is false, and pausing while
 * visible or destroying the view resets the flag. It also creates an HTTP helper in onCreate and
 * shows long toasts; its request callbacks and loading methods do nothing here.
 */
package test.liruimin.utils.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;

import test.liruimin.utils.http.HttpRequester;

public class SimpleFragment extends Fragment implements HttpRequester.RequestCallback {

    protected Context context;

    public HttpRequester httpHelper;

    protected JSONObject jsonObject = new JSONObject();
    protected JSONArray jsonArray = new JSONArray();
    /**
     * True from the time onFirstVisible runs until a pause while visible or the view's
     * destruction.
     */
    private boolean loaded = false;

    protected void onFirstVisible() {

    }

    protected void onInvisible() {

    }

    @Override
    public void onFailure(String msg, int requestCode) {

    }

    @Override
    public void onSuccess2(String response, int requestCode) {

    }

    @Override
    public void onStart2(int requestCode) {

    }

    public void dismissLoading() {

    }

    public void showLoading(String message) {

    }


    protected void showToast(String msg) {

        ToastUtils.showLong(msg);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        if (httpHelper == null) {

            httpHelper = new HttpRequester(this, getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    @Override
    public void onPause() {
        if (isVisible()) {
            onInvisible();
            // Resetting here makes the next onResume run onFirstVisible again, e.g. when returning
            // from another activity. A fragment paused while hidden keeps loaded true.
            loaded = false;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding and showing again without a pause does not reload, since hiding leaves loaded
        // true.
        if (!loaded && !isHidden()) {
            onFirstVisible();
            loaded = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment hidden when it resumed loads when it is shown.
        if (!hidden && !loaded && isResumed()) {
            onFirstVisible();
            loaded = true;
        }
    }
}
