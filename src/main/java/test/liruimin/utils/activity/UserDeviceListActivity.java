/*
 * Lists the devices a user has logged in on, fetched from a server. onCreate sets up the adapter,
 * reads the token and request address from the intent, then posts a request tagged 0 through the
 * inherited httpHelper. The reply arrives in onSuccess2, which replaces the contents of the shared
 * devices list and redraws the adapter.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.config.AppResources;

import test.liruimin.utils.adapter.DeviceAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.UserDeviceBinding;

/**
 * 登录设备列表
 */
public class UserDeviceListActivity extends BaseActivity {
    private String token, url;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    /**
     * Shared with the adapter and the only store of rows.
     */
    private List<UserDeviceBinding> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_user_device_list);
        setActionBarTitle("历史登录设备", true);
        initViews();
        token = getIntent().getStringExtra("token");
        url = getIntent().getStringExtra("url");
        requestDeviceList();
    }

    @Override
    public void initViews() {
        recyclerView = this.findViewById(AppResources.IdRes.recyclerView);
        adapter = new DeviceAdapter(this, AppResources.LayoutRes.item_user_device_list, devices);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, AppResources.DrawableRes.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    private void requestDeviceList() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty parameter map; the trailing 0 is the tag that onSuccess2 matches on.
        httpHelper.post(params, url, token, 0);
    }

    @Override
    public void onSuccess2(String response, int type) {
        super.onSuccess2(response, type);
        BaseResult baseResult = JSON.parseObject(response, BaseResult.class);
        if (type == 0) {
            // Cleared before the code is checked, so a reply with a non-zero code leaves an empty
            // list instead of stale rows.
            devices.clear();
            if (baseResult.getCode() == 0) {
                // data must hold a JSON array of bindings; it is turned back into a JSON string
                // and parsed into typed objects.
                JSONArray jsonArray = (JSONArray) baseResult.getData();
                List<UserDeviceBinding> deviceBindings = JSON.parseArray(jsonArray.toJSONString(), UserDeviceBinding.class);
                if (deviceBindings.size() > 0) {
                    devices.addAll(deviceBindings);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
