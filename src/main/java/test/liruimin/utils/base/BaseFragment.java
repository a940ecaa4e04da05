/*
 * Base fragment that supplies an HTTP helper, a progress dialog, toasts and logging request
 * callbacks. It turns lifecycle and hide/show events into onVisible and onInvisible hooks for
 * subclasses. The context field and the helper are set in onCreate from the hosting activity.
 * onDestroyView drops the progress dialog, so the next showProgress builds a new one against the
 * current context.
 */
package test.liruimin.utils.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import test.liruimin.utils.http.HttpRequester;

public abstract class BaseFragment extends Fragment implements HttpRequester.RequestCallback {

    public String tag = "test";

    /**
     * Set in onAttach; the host context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public Activity activity;

    protected Context context;

    public HttpRequester httpHelper;

    private ProgressDialog progressDialog;
    protected JSONObject jsonObject = new JSONObject();
    protected JSONArray jsonArray = new JSONArray();

    /**
     * 遍历VIew将其回收（其内部递归遍历，直至将所有可回收的view进行回收）
     *
     * @param view
     */
    private void releaseViews(View view) {
        // 1、清除掉当前view的背景信息
        if (view == null) {
            return;
        }

        // Clearing the callback stops the drawable from keeping a reference to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // 2、判断view是否为容器类的组件
        if (view instanceof ViewGroup
                && !(view instanceof AdapterView<?>)) {
            // 递归调用其内部可复用view的解除操作
            for (int i = 0, size = ((ViewGroup) view).getChildCount(); i < size; i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }
            // 将当前容器内的view全部清除
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected void onInvisible() {
    }

    protected void onVisible() {
    }

    @Override
    public void onFailure(String msg, int requestCode) {

        Log.e("test", "" + msg);
    }

    @Override
    public void onSuccess2(String response, int requestCode) {

        Log.e("test", "" + response);

    }

    @Override
    public void onStart2(int requestCode) {

    }

    public void dismissProgress() {
        // Dismisses the dialog when it is showing with an active window, then calls dismiss again
        // whenever the dialog exists, so any existing dialog ends up dismissed.
        if (progressDialog != null && progressDialog.isShowing() &&
                progressDialog.getWindow() != null && progressDialog.getWindow().isActive()) {
            progressDialog.dismiss();
        }

        if (progressDialog != null) progressDialog.dismiss();
    }

    public void showProgress(String message) {

        if (progressDialog == null) {
            // requireContext() throws IllegalStateException if the fragment is not attached.
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);

        // The dialog is reused across calls; a second call while it is showing only changes the
        // message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }


    protected void showToast(String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This field is null before onCreate, so showToast must not be called earlier.
        context = getActivity();

        if (httpHelper == null) {

            // Created once per fragment instance, from the fragment and its activity.
            httpHelper = new HttpRequester(this, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 调用releaseViews进行可回收view的内存释放。
        releaseViews(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
        // Nulled so the next showProgress builds a dialog on the new view's context.
        this.progressDialog = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // onVisible can fire more than once in a row, for example from onResume and then from
            // setUserVisibleHint(true), so a subclass may see repeated calls.
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onPause() {
        // Only a fragment that is visible reports onInvisible on pause, so a hidden one doesn't
        // get the call a second time.
        if (isVisible()) {
            onInvisible();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only on becoming visible; a false hint does not call onInvisible.
        if (isAdded() && !isHidden() && isVisibleToUser) {
            onVisible();
        }
    }
}
