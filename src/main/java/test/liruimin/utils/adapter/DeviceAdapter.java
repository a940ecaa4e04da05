/*
 * Binds each login device to a row that shows its name, its platform as text and its last login
 * time, prefixed with "上次登录时间：". The caller supplies the row layout and the initial list through
 * the constructor.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;
import test.liruimin.utils.bean.UserDeviceBinding;
import test.liruimin.utils.utils.DateUtils;

/**
 * 登录设备列表适配器
 */
public class DeviceAdapter extends BaseQuickAdapter<UserDeviceBinding, BaseViewHolder> {

    private Context context;

    public DeviceAdapter(Context context, int layoutResId, @Nullable List<UserDeviceBinding> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserDeviceBinding item) {
        // 设备名
        holder.setText(AppResources.IdRes.tv_name, item.getDeviceName());
        // 设备类型

        holder.setText(AppResources.IdRes.tv_platform, getPlatformName(item.getPlatform()));

        // 登录时间
        holder.setText(AppResources.IdRes.tv_time, "上次登录时间："+ DateUtils.formatLoginTime(item.getLastLoginTime()));


    }

    /**
     * Maps the platform code to a label: 1 gives "Android", 2 gives "iOS", and 0 or any other
     * value gives "未知".
     */
    public String getPlatformName(int platform) {
        switch (platform) {
            case 1:
                return "Android";
            case 2:
                return "iOS";
            case 0:
                return "未知";
            default:
                return "未知";
        }
    }

}
