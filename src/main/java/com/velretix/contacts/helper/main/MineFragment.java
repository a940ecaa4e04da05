/*
 * Shows the signed-in user's profile header and a fixed menu of account actions, and keeps the
 * header in step with the app-wide login state. onCreateView builds everything once: it registers
 * with EventBus, wires the views and toolbar, then fills the header through updateUserInfo. The
 * header is redrawn again in onVisible and whenever a "vip", "login" or "logout" event arrives.
 * Logging out clears the stored user data and posts a "logout" event, which this same fragment
 * receives to redraw itself and show a toast. Some menu entries and header taps send a signed-out
 * user to LoginActivity instead of their normal target.
 */
package com.velretix.contacts.helper.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.login.User;
import com.velretix.contacts.helper.pay.PayActivity;
import com.velretix.contacts.helper.user.AboutAppActivity;
import com.velretix.contacts.helper.user.ChangePersonalDetailsActivity;
import com.velretix.contacts.helper.user.OrderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.adapter.MenuAdapter;
import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.ImageLoader;
import test.liruimin.utils.utils.AppMarketUtils;
import test.liruimin.utils.utils.SystemUtils;
import test.liruimin.utils.utils.PrefsUtils;
import test.liruimin.utils.utils.StringDateUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls, so inflation, listener setup and EventBus registration
     * happen only the first time a view is requested.
     */
    private View rootView;
    private TextView phoneText;
    private ImageView headImage;
    private LinearLayout loginLayout;
    private TextView nameText;
    private TextView expireDateText;
    private Toolbar toolbar;
    /**
     * Set in initToolbar and toggled by updateUserInfo, so initToolbar must run before the first
     * updateUserInfo call.
     */
    private MenuItem exitMenuItem;
    private View vipView;

    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;
    /**
     * Filled in initViews in a fixed order; list positions 0 to 4 are the cases of the item click
     * switch.
     */
    private List<MenuBean> menuBeans = new ArrayList<>();



    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Signed-in state is judged only by whether the application's token is empty; user details
        // are not checked here.
        if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {//没有登录
            // Image loading needs a live activity as context, so it is skipped while detached or
            // finishing; the text fields below are still reset.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ImageLoader.loadResImage(getActivity(), R.drawable.ic_head_default, headImage);
            }
            nameText.setText("未登录");
            vipView.setVisibility(View.GONE);
            phoneText.setText("Hi,欢迎您");
            expireDateText.setVisibility(View.GONE);
            exitMenuItem.setVisible(false);
            nameText.setTextColor(getResources().getColor(R.color.textColorPrimary));
        } else {
            // Token is present, so the cached User object is read for every header field.
            User user = MyApplication.getInstance().getUser();
            String avatar = user.getAvatar();
            String sex = user.getSex();
            String mobileNumber = user.getMobileNumber();
            String nickName = user.getNickName();
            String expirationDate = user.getExpirationDate();
            String loginType = user.getLoginType();
            int isVip = user.getIsVip();

            if (getActivity() != null && !getActivity().isFinishing()) {//头像
                // With no avatar URL, sex "1" or the male label picks the men's default image; any
                // other value, including null, picks the women's.
                if (StringDateUtils.isEmpty(avatar)) {//无头像时按性别使用默认头像
                    if ("1".equals(sex) || "男".equals(sex)) {
                        ImageLoader.loadResImage(getActivity(), R.drawable.head_men, headImage);
                    } else {
                        ImageLoader.loadResImage(getActivity(), R.drawable.head_women, headImage);
                    }
                } else {
                    // Remote avatar with the generic default head as the fallback image.
                    ImageLoader.loadUrlImage(getActivity(), avatar, headImage, 40, R.drawable.ic_head_default);

                }
            }
            nameText.setText(nickName);//名称
            // Only an exact value of 1 shows the badge and orange name; every other value hides
            // the badge and uses the primary text colour.
            if (isVip == 1) {
                vipView.setVisibility(View.VISIBLE);
                nameText.setTextColor(getResources().getColor(R.color.import_orange));
            } else {
                vipView.setVisibility(View.GONE);
                nameText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            }
            exitMenuItem.setVisible(true);//显示退出按钮
            // The masked phone number takes priority; without one, the login type picks a label,
            // and an unmatched type leaves phoneText showing whatever it held before.
            if (!StringDateUtils.isEmpty(mobileNumber)) {
                phoneText.setText(StringDateUtils.maskPhoneNumber(mobileNumber));
            } else {//第三方登录
                switch (loginType) {
                    case "weChat":
                        phoneText.setText("微信用户");
                        break;
                    case "qq":
                        phoneText.setText("QQ用户");
                        break;
                }
            }
            // An empty expiration date leaves expireDateText's text and visibility as they already
            // were.
            if (!StringDateUtils.isEmpty(expirationDate)) {
                expireDateText.setText("有效期至" + expirationDate);
                expireDateText.setVisibility(View.VISIBLE);
            }
        }

    }


    private void initToolbar() {
        toolbar = rootView.findViewById(R.id.toolbar);
        // The menu must be inflated before findItem, otherwise exitMenuItem would be null when
        // updateUserInfo toggles it.
        toolbar.inflateMenu(R.menu.exit);
        exitMenuItem = toolbar.getMenu().findItem(R.id.action_exit);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_exit) {
                    showLogoutDialog();
                }
                // Returns true for every item, so each menu click counts as handled even if it is
                // not the exit item.
                return true;
            }
        });
    }




    private void showLogoutDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored user data is cleared before the event is posted, so the refresh
                        // that onMessageEvent runs on the "logout" event already sees an empty
                        // token.
                        PrefsUtils.clearUserData(getActivity());
                        EventBus.getDefault().post(new EventBusMsgBean("logout", 0));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }




    /**
     * Builds a two-choice list dialog: index 0 opens the app-market review page for this package,
     * and index 1 opens the support web page.
     */
    private void showRateOrFeedbackDialog() {
        AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
        builder.setTitle("喜欢“" + getString(R.string.app_name) + "”吗？");
        String[] items = {"写好评", "去吐槽"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//应用市场好评
                    AppMarketUtils.openAppMarketComment(getActivity(), getActivity().getPackageName());
                } else if (which == 1) {//吐槽，打开客服页面
                    SystemUtils.openWebView(getActivity(), "联系客服", "https://www.app-service.example/app/service/service.html");
                }
            }
        });
        builder.create().show();
    }





    /**
     * Re-reads user state every time the base class reports the fragment as visible, which picks
     * up changes made in other screens such as the profile editor.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        updateUserInfo();
    }

    /**
     * Requires rootView to be inflated already, since every lookup goes through it.
     */
    public void initViews() {
        phoneText = rootView.findViewById(R.id.tv_phone);
        headImage = rootView.findViewById(R.id.iv_head);
        loginLayout = rootView.findViewById(R.id.ll_login);
        nameText = rootView.findViewById(R.id.tv_username);
        expireDateText = rootView.findViewById(R.id.tv_date);

        headImage.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        vipView = rootView.findViewById(R.id.cb_vip);



        //初始化菜单
        String version = "v" + SystemUtils.getVersionName(getActivity());
        menuBeans.add(new MenuBean("会员中心", R.drawable.shopping_bag_24));
        menuBeans.add(new MenuBean("我的订单", R.drawable.list_24));
        menuBeans.add(new MenuBean("联系客服", R.drawable.email_24));
        menuBeans.add(new MenuBean("好评鼓励", R.drawable.thumb_up_24));
        menuBeans.add(new MenuBean("关于APP", R.drawable.help_24, version));
        menuAdapter = new MenuAdapter(getActivity(), R.layout.item_menu_list, menuBeans);
        recyclerView =  rootView.findViewById(R.id.recyclerView);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        // requireNonNull fails fast if the divider drawable cannot be resolved, instead of handing
        // null to the decoration.
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light)));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so the list does not scroll on its own inside its parent
        // layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Signed-in state is read from the "token" preference here, not from
                // MyApplication. Only positions 0 and 1 need a login: for example, a signed-out
                // tap on position 3 still reaches the switch and opens the rating dialog.
                if (StringDateUtils.isEmpty(PrefsUtils.getString(getActivity(), "token", ""))) {//没有登录
                    if (position <= 1) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return;
                    }
                }
                switch (position) {
                    case 0:
                        //会员中心
                        startActivity(new Intent(getActivity(), PayActivity.class));
                        break;
                    case 1:
                        //我的订单
                        startActivity(new Intent(getActivity(), OrderActivity.class));
                        break;
                    case 2:
                        //联系客服
                        SystemUtils.openWebView(getActivity(), "联系客服", "https://www.app-service.example/app/service/service.html");
                        break;
                    case 3:
                        //好评鼓励
                        showRateOrFeedbackDialog();
                        break;
                    case 4:
                        //关于APP
                        startActivity(new Intent(getActivity(), AboutAppActivity.class));
                }
            }
        });

    }



    @Override
    public void onClick(View view) {
        // Without a token, any tap on the header goes to login; with one, only the listed ids open
        // the profile editor.
        if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {//没有登录
            startActivity(new Intent(getActivity(), LoginActivity.class));

        } else {
            int id = view.getId();
            if (id == R.id.iv_head || id == R.id.ll_login || id == R.id.tv_username) {
                startActivity(new Intent(getActivity(), ChangePersonalDetailsActivity.class));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds and registers; later calls return the cached view with its
        // existing listeners and registration.
        if (rootView == null) {


            EventBus.getDefault().register(this);

            rootView = inflater.inflate(R.layout.fragment_mine, container, false);

            // Views and the toolbar must be set up before updateUserInfo, which writes to them and
            // to exitMenuItem.
            initViews();
            initToolbar();
            updateUserInfo();




        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the single register call in onCreateView, so events stop arriving once the
        // fragment is destroyed rather than when its view is.
        EventBus.getDefault().unregister(this);
    }




    /**
     * Delivered on the main thread so updateUserInfo can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msg) {
        // "vip", "login" and "logout" each trigger one refresh, "logout" also shows a toast, and
        // any other type is ignored.
        if (msg.getType().equals("vip")) {
            updateUserInfo();
        }
        if (msg.getType().equals("login")) {
            updateUserInfo();
        } else if (msg.getType().equals("logout")) {
            updateUserInfo();
            showToast("已退出账号");
        }
    }


}
