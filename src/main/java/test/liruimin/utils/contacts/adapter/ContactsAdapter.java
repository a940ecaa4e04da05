/*
 * Binds ContactInfo rows into the item_contacts layout, with an optional checkbox mode that
 * replaces the per-row more button. Selection is a SparseBooleanArray keyed by adapter position.
 * toggleSelection, select, selectAll and clearSelections edit that map, and convert reads it back
 * each time a row is bound. The keyword stored by updateData is also read during binding to colour
 * the first match in each name.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import res.R;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.DateUtils2;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 通讯录适配器（支持勾选和右菜单）
 */
public class ContactsAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * Holds only true entries, because toggleSelection deletes a key rather than storing false, so
     * size() equals the number of checked rows.
     */
    private SparseBooleanArray selected_items;
    /**
     * Last position passed to toggleSelection, or -1; it is cleared when that row is rebound or
     * when any row is removed.
     */
    private int current_selected_idx = -1;
    /**
     * Same list reference given to the base class; getSelectedItems, select and selectAll index
     * into it by position.
     */
    private List<ContactInfo> list;
    private boolean showKey = true;
    private String keyword;
    private boolean showCheckBox = false;

    public ContactsAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts, data);
        list = data;
        selected_items = new SparseBooleanArray();
        // Sends taps on the more icon to the adapter's child click listener instead of the row
        // click listener.
        addChildClickViewIds(R.id.iv_more);
    }

    private SpannableStringBuilder highlightText(String fullText, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        if (TextUtils.isEmpty(keyword)) {
            return ssb;
        }
        // Matching ignores case and colours only the first occurrence: for "Zhang Wei" and "wei",
        // start is 6 and end is 9, so "Wei" turns red.
        int start = fullText.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            int end = start + keyword.length();
            ForegroundColorSpan span = new ForegroundColorSpan(
                    ContextCompat.getColor(getContext(), android.R.color.holo_red_light)
            );
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

    private void toggleCheckedIcon(CheckBox cb_select, final int pos) {
        // Both branches show the box; only its checked state differs, and it comes from the
        // selection map.
        if (selected_items.get(pos, false)) {
            cb_select.setVisibility(View.VISIBLE);
            cb_select.setChecked(true);
            if (current_selected_idx == pos) {
                resetCurrentIndex();
            }
        } else {
            cb_select.setVisibility(View.VISIBLE);
            cb_select.setChecked(false);
            if (current_selected_idx == pos) {
                resetCurrentIndex();
            }
        }
    }

    // 删除选择
    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    public List<ContactInfo> getSelectedItems() {
        List<ContactInfo> items =
                new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            // keyAt walks keys in ascending order, so the result follows list order: selections
            // made at 5 and then 2 come back as rows 2 and 5.
            items.add(list.get(selected_items.keyAt(i)));
        }
        return items;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void removeData(int position) {
        list.remove(position);
        resetCurrentIndex();
    }

    public void select(int index) {
        // Checks the first index rows: with 10 contacts, index 3 checks rows 0, 1 and 2 without
        // refreshing. An index at or past the size selects all and refreshes, and zero or a
        // negative index leaves the selection empty.
        if (index < list.size()) {
            selected_items.clear();
            for (int i = 0; i < index; i++) {
                selected_items.put(i, true);
            }
        } else {
            selectAll(true);
        }
    }

    // 全选或全不选
    public void selectAll(boolean checked) {
        if (checked) {
            for (int i = 0; i < list.size(); i++) {
                selected_items.put(i, checked);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }

    public void toggleSelection(int pos) {
        // Flips one position and redraws only that row.
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    // 搜索时需要更新数据
    public void updateData(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        LinearLayout ll_parent = helper.getView(R.id.ll_parent);
        // The adapter position is the key into the selection map, so the activated state and the
        // checkbox follow the data row rather than the recycled view.
        int position = helper.getAdapterPosition();
        ll_parent.setActivated(selected_items.get(position, false));
        ImageView iv_more = helper.getView(R.id.iv_more);
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(highlightText(item.getName(), keyword));
        TextView tv_phone = helper.getView(R.id.tv_phone);
        List<String> phoneNumbers = item.getPhoneNumbers();
        if (!phoneNumbers.isEmpty()) {
            tv_phone.setText(phoneNumbers.get(0));
            tv_phone.setVisibility(View.VISIBLE);
        } else {
            tv_phone.setVisibility(View.GONE);
        }
        TextView tv_company = helper.getView(R.id.tv_company);
        if (StringDateUtils.isEmpty(item.getCompany())) {
            tv_company.setVisibility(View.GONE);
        } else {
            tv_company.setText(item.getCompany());
            tv_company.setVisibility(View.VISIBLE);
        }
        CheckBox cb_select = helper.getView(R.id.cb_select);
        // Checkbox mode hides the more icon, so each row shows exactly one of the two controls.
        if (showCheckBox) {
            iv_more.setVisibility(View.GONE);
            cb_select.setVisibility(View.VISIBLE);
            toggleCheckedIcon(cb_select, position);
        } else {
            iv_more.setVisibility(View.VISIBLE);
            cb_select.setVisibility(View.GONE);
        }
        TextView tv_update_time = helper.getView(R.id.tv_update_time);
        // An update time of zero hides the label instead of formatting it.
        if (item.getUpdateTime() == 0) {
            tv_update_time.setVisibility(View.GONE);
        } else {
            tv_update_time.setText(DateUtils2.formatRelativeTime(item.getUpdateTime()));
            tv_update_time.setVisibility(View.VISIBLE);
        }
    }
}
