/*
 * Binds CallLogEntry objects to rows of the item_call_log layout through the BaseQuickAdapter
 * library. convert builds the title from the name or formatted number, plus a count suffix taken
 * from the mergeCount set earlier by CallLogManager's merge methods. It then picks the icon,
 * status text, duration line and title colour from the call type. Child clicks on bt_delete,
 * iv_more and ll, and long clicks on ll, are registered here and reach whatever listeners the host
 * sets on the adapter. The prepend, append and clear helpers change the backing list and notify
 * the view.
 */
package test.liruimin.utils.calllog;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;
import test.liruimin.utils.utils.DateUtils2;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

/**
 * 通话记录适配器
 */
public class CallLogAdapter extends BaseQuickAdapter<CallLogEntry, BaseViewHolder> {

    /**
     * Held for the ContextCompat colour lookups in convert.
     */
    private Context context;

    public CallLogAdapter(Context context, List<CallLogEntry> data) {
        super(AppResources.LayoutRes.item_call_log, data);
        this.context = context;
        addChildClickViewIds(AppResources.IdRes.bt_delete, AppResources.IdRes.iv_more, AppResources.IdRes.ll);
        addChildLongClickViewIds(AppResources.IdRes.ll);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallLogEntry item) {
        TextView tv_title = helper.getView(AppResources.IdRes.tv_title);
        TextView tv_date = helper.getView(AppResources.IdRes.tv_date);
        TextView tv_type = helper.getView(AppResources.IdRes.tv_type);
        TextView tv_duration = helper.getView(AppResources.IdRes.tv_duration);
        ImageView iv_type = helper.getView(AppResources.IdRes.iv_type);

        // 根据是否有合并数量设置不同的标题文本
        if (StringDateUtils.isEmpty(item.getName())) {
            // Example: an entry with an empty name and mergeCount 3 shows the formatted number
            // followed by " (3)". A mergeCount of 0 or 1 gets no suffix.
            if (item.getMergeCount() > 1) {
                // 有合并记录时，显示号码和合并数量
                tv_title.setText(SystemUtils.formatPhoneNumber(item.getNumber()) + " (" + item.getMergeCount() + ")");
            } else {
                tv_title.setText(SystemUtils.formatPhoneNumber(item.getNumber()));
            }
        } else {
            if (item.getMergeCount() > 1) {
                // 有合并记录时，显示姓名和合并数量
                tv_title.setText(item.getName() + " (" + item.getMergeCount() + ")");
            } else {
                tv_title.setText(item.getName());
            }
        }

        // item.getDate() is the call-log DATE column as read by CallLogManager.fromCursor.
        tv_date.setText(DateUtils2.formatChatTime(item.getDate()));
        
        // 重置文本颜色，防止视图重用导致的颜色问题
        tv_title.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.textColorPrimary));
        // Rows are recycled, so the duration line is cleared and hidden first. Only the connected
        // incoming and outgoing branches show it again.
        tv_duration.setText("");
        tv_duration.setVisibility(View.GONE);
        
        // Every branch sets both the text and the visibility of tv_type, so state left over from a
        // recycled row is always overwritten.
        switch (item.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                iv_type.setImageResource(AppResources.DrawableRes.call_received_24);
                // A zero duration counts as not connected, even for an incoming call.
                if (item.getDuration() == 0) {
                    tv_type.setText("未接通");
                    tv_type.setVisibility(View.VISIBLE);
                    tv_duration.setVisibility(View.GONE);
                } else {
                    tv_type.setText("已接通");
                    tv_type.setVisibility(View.GONE);
                    // Example: an incoming call with duration 42 shows "呼入42秒" and hides the
                    // status text.
                    tv_duration.setText("呼入"+item.getDuration()+"秒");
                    tv_duration.setVisibility(View.VISIBLE);
                }
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                iv_type.setImageResource(AppResources.DrawableRes.call_made_24);
                if (item.getDuration() == 0) {
                    tv_type.setText("未接通");
                    tv_type.setVisibility(View.VISIBLE);
                    tv_duration.setVisibility(View.GONE);
                } else {
                    tv_type.setText("已接通");
                    tv_type.setVisibility(View.GONE);
                    tv_duration.setText("呼出"+item.getDuration()+"秒");
                    tv_duration.setVisibility(View.VISIBLE);
                }
                break;
            // This also covers calls answered on another device, because CallLogEntry.setType
            // stores those as MISSED_TYPE, so they too get the red title.
            case CallLog.Calls.MISSED_TYPE:
                iv_type.setImageResource(AppResources.DrawableRes.call_missed_24);
                tv_title.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light)); // 红色
                tv_type.setText("未接来电");
                tv_type.setVisibility(View.VISIBLE);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                iv_type.setImageResource(AppResources.DrawableRes.call_missed_outgoing_24);
                tv_type.setText("已挂断");
                tv_type.setVisibility(View.VISIBLE);
                break;
            // Any other type, such as voicemail or blocked, shows its raw type number as the
            // status text.
            default:
                tv_type.setText(""+item.getType());
                tv_type.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * 添加数据到列表开头
     * @param data 要添加的数据
     */
    public void prependData(List<CallLogEntry> data) {
        // Null or empty input is ignored, so no empty insert is sent to the view.
        if (data != null && !data.isEmpty()) {
            // Inserting at position 0 places the given list, in its own order, ahead of the
            // existing rows.
            addData(0, data);
        }
    }
    
    /**
     * 添加数据到列表末尾
     * @param data 要添加的数据
     */
    public void appendData(List<CallLogEntry> data) {
        if (data != null && !data.isEmpty()) {
            addData(data);
        }
    }
    
    /**
     * 清空列表数据
     */
    public void clearData() {
        // Clears the backing list in place, then a full notifyDataSetChanged redraws the now empty
        // list.
        getData().clear();
        notifyDataSetChanged();
    }
}
