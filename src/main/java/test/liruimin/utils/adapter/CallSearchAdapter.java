/*
 * Shows mixed search results (call-log rows, contact rows and action rows) in one list, picking a
 * layout per item type and highlighting the current search keyword. Callers pass results and
 * keyword together through setSearchItems, which stores the keyword in a field that every later
 * bind reads; clearSearch resets both. convert routes each row by its view type to one bind
 * method, and each bind method casts the item to the class that type expects, so an item's type
 * code and its class must agree.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.config.AppResources;
import app.entity.ItemEntity;

import test.liruimin.utils.calllog.CallLogEntry;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.DateUtils2;
import test.liruimin.utils.utils.StringDateUtils;

public class CallSearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * These codes must match what each item reports as its item type: convert casts type 1 to
     * CallLogEntry, type 2 to ContactInfo and type 3 to ItemEntity.
     */
    public static final int TYPE_CALL_LOG = 1;
    public static final int TYPE_CONTACT  = 2;
    public static final int TYPE_ACTION   = 3;

    private Context context;
    /**
     * Search text read by every bind method. setSearchItems and clearSearch set it to "" rather
     * than null; before either runs it is null, which highlightText treats as no highlight.
     */
    private String keyword;

    public CallSearchAdapter(Context context) {
        // Starts with no data; rows arrive only through setSearchItems.
        super(null);

        this.context = context;

        addItemType(TYPE_CALL_LOG, AppResources.LayoutRes.item_call_log);
        addItemType(TYPE_CONTACT,  AppResources.LayoutRes.item_contacts_show);
        addItemType(TYPE_ACTION,   AppResources.LayoutRes.item_dial_search_action);

        // Taps on the iv_more icon inside any row are reported through the adapter's child-click
        // listener rather than as a row click.
        addChildClickViewIds(AppResources.IdRes.iv_more);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // A view type with no case here binds nothing and leaves the inflated layout as it is.
        switch (holder.getItemViewType()) {
            case TYPE_CALL_LOG:
                bindCallLog(holder, (CallLogEntry) item);
                break;
            case TYPE_CONTACT:
                bindContact(holder, (ContactInfo) item);
                break;
            case TYPE_ACTION:
                bindAction(holder, (ItemEntity) item);
                break;
        }
    }

    // ================= 通话记录 =================
    private void bindCallLog(BaseViewHolder holder, CallLogEntry item) {
        TextView tvTitle = holder.getView(AppResources.IdRes.tv_title);
        TextView tvDate = holder.getView(AppResources.IdRes.tv_date);
        TextView tvType = holder.getView(AppResources.IdRes.tv_type);
        TextView tvDuration = holder.getView(AppResources.IdRes.tv_duration);
        ImageView ivType = holder.getView(AppResources.IdRes.iv_type);

        // 标题/号码和高亮显示
        if ( StringDateUtils.isEmpty( item.getName()) ){
            // 号码搜索时高亮
            tvTitle.setText(highlightText(item.getNumber(), keyword));
        } else {
            tvTitle.setText(item.getName());
        }
        // 通话时间
        tvDate.setText( DateUtils2.formatChatTime(item.getDate()));

        // A recycled row may still show a missed call's red title or a connected call's duration.
        tvTitle.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.textColorPrimary));
        tvDuration.setVisibility(View.GONE);

        // 设置通话类型显示
        switch (item.getType()) {
            case CallLog.Calls.INCOMING_TYPE: // 呼入
                ivType.setImageResource(AppResources.DrawableRes.call_received_24);
                if (item.getDuration() == 0) {
                    tvType.setText("未接通");
                    tvType.setVisibility(View.VISIBLE);
                    tvDuration.setVisibility(View.GONE);
                } else {
                    tvType.setText("已接通");
                    tvType.setVisibility(View.GONE);
                    tvDuration.setText("呼入"+item.getDuration() + "秒");
                    tvDuration.setVisibility(View.VISIBLE);
                }

                break;
            case CallLog.Calls.OUTGOING_TYPE: // 呼出
                ivType.setImageResource( AppResources.DrawableRes.call_made_24);
                if (item.getDuration() == 0) {
                    tvType.setText("未接通");
                    tvType.setVisibility(View.VISIBLE);
                    tvDuration.setVisibility(View.GONE);
                } else {
                    tvType.setText("已接通");
                    tvType.setVisibility(View.GONE);
                    tvDuration.setText("呼出"+item.getDuration() + "秒");
                    tvDuration.setVisibility(View.VISIBLE);
                }
                break;
            // MISSED and ANSWERED_EXTERNALLY render alike, and only these two turn the title red.
            case CallLog.Calls.MISSED_TYPE: // 未接
                ivType.setImageResource(AppResources.DrawableRes.call_missed_24);
                tvType.setText("未接来电");
                tvType.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
                break;
            // Rejected calls keep the primary title color and show no duration.
            case CallLog.Calls.REJECTED_TYPE: // 挂断
                ivType.setImageResource(AppResources.DrawableRes.call_missed_outgoing_24);
                tvType.setText("已挂断");
                tvType.setVisibility(View.VISIBLE);
                break;
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE: // 未接
                ivType.setImageResource(AppResources.DrawableRes.call_missed_24);
                tvType.setText("未接来电");
                tvType.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
                break;
            // Types with no case here, such as voicemail (4) or blocked (6), show the raw number,
            // e.g. "6"; the icon is not set in this branch.
            default:
                tvType.setText(item.getType() + "");
                tvType.setVisibility(View.VISIBLE);
                break;
        }
    }

    // ================= 联系人 =================
    private void bindContact(BaseViewHolder holder, ContactInfo item) {
        // 名字高亮显示搜索关键字
        holder.setText(AppResources.IdRes.tv_name, highlightText(item.getName(), keyword));

        // 显示电话号码
        List<String> phones = item.getPhoneNumbers();
        // Only the first number is shown and highlighted, and getPhoneNumbers must return a
        // non-null list. An empty list clears the phone text so a recycled row doesn't keep
        // another contact's number.
        if (phones.size() > 0) {
            String firstPhone = phones.get(0);
            // 号码也高亮显示搜索关键字
            holder.setText(AppResources.IdRes.tv_phone, highlightText(firstPhone, keyword));
        } else {
            holder.setText(AppResources.IdRes.tv_phone, "");
        }
        TextView tv_tag = holder.getView(AppResources.IdRes.t1);
        // The tag view is hidden on every contact row.
        tv_tag.setVisibility(View.GONE);
    }

    // ================= 搜索动作 =================
    private void bindAction(BaseViewHolder holder, ItemEntity item) {
        // The entity's subtitle fills the action title view and its title fills the hint view.
        holder.setText(AppResources.IdRes.tv_action_title, item.getSubtitle());
        holder.setText(AppResources.IdRes.tv_action_hint,  item.getTitle());
    }

    /*********************搜索相关**************************/
    public void setSearchItems(List<MultiItemEntity> items, String keyword) {
        // The keyword is stored before the data is replaced, so the binds triggered by the refresh
        // highlight with the new keyword.
        this.keyword = keyword == null ? "" : keyword;
        // 保存新的数据列表
        setNewData(items != null ? new ArrayList<>(items) : new ArrayList<>());
        notifyDataSetChanged();
    }

    public void clearSearch() {
        this.keyword = "";
        // Empties the adapter's own list in place.
        getData().clear();
        notifyDataSetChanged();
    }

    public List<MultiItemEntity> getItems() {
        // Returns the adapter's live list from getData(), not a copy; changing it changes what the
        // adapter holds.
        return getData();
    }

    /**
     * 高亮显示搜索文本
     */
    private SpannableStringBuilder highlightText(String text, String keyword) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        // An empty or null keyword returns the text with no spans.
        if (TextUtils.isEmpty(keyword)) return spannableString;

        // The match ignores case and only the first occurrence is colored. For example, text
        // "Zhang San" with keyword "san" finds index 6 and colors 6 to 9. The text must be
        // non-null once the keyword is non-empty.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int startIndex = lowerText.indexOf(lowerKeyword);

        if (startIndex >= 0) {
            int endIndex = startIndex + keyword.length();
            // 设置前景色为绿色
            spannableString.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(android.R.color.holo_green_dark)),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return spannableString;
    }
}
