/*
 * Shows the user's orders as one page fetched once on open. onCreate builds the RecyclerView bound
 * to the orders field, then requestOrders posts page 1, page size 10 and status 1 with request
 * code 0. onSuccess2 replaces the list contents with the parsed array and notifies the adapter.
 * When the code is not 0 the list stays empty and the adapter's empty view appears.
 */
package com.velretix.contacts.helper.user;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import test.liruimin.utils.adapter.OrderAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.view.CustomView;

public class OrderActivity extends BaseActivity {

    private OrderAdapter orderAdapter;
    private RecyclerView orderList;
    /**
     * Shared by reference with OrderAdapter, so it must be changed in place (clear and addAll);
     * reassigning it would detach the adapter.
     */
    private List<OrderBean> orders = new ArrayList<>();
    int page = 1;

    private void requestOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", 10 + "");
        params.put("page", page + "");
        params.put("status", 1 + "");
        String token = MyApplication.getInstance().getToken();
        httpHelper.post(params, "https://www.app.example:8086/api/order/orderList", token, 0);
    }

    @Override
    public void onSuccess2(String s, int requestNum) {
        super.onSuccess2(s, requestNum);
        BaseResult result = JSON.parseObject(s, BaseResult.class);
        switch (requestNum) {
            case 0:
                // Clearing before the code check means a non-zero code shows an empty list rather
                // than earlier rows.
                orders.clear();
                if (result.getCode() == 0) {
                    // Expects data to be a JSON array when the code is 0; it is re-serialized and
                    // parsed into OrderBean items.
                    List<OrderBean> orderList = JSON.parseArray(((JSONArray) result.getData()).toJSONString(), OrderBean.class);
                    if (orderList.size() > 0) {
                        orders.addAll(orderList);
                    }
                }
                orderAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initViews() {
        orderList = findViewById(R.id.recyclerView);
        orderAdapter = new OrderAdapter(this, R.layout.item_order_list, orders);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        orderList.addItemDecoration(mDividerItemDecoration);
        orderList.setAdapter(orderAdapter);
        // The CustomView is shown whenever orders is empty, including after a failed response.
        orderAdapter.setEmptyView(new CustomView(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
        setActionBarTitle("我的订单", true);
        requestOrders();
    }
}
