/*
 * Binds ContactInfo rows into the item_contacts_multi_select layout. Every row gets a checkbox,
 * and a first-letter header appears where the letter changes from the row above. Selection is a
 * SparseBooleanArray keyed by adapter position. toggleSelection, select, selectAll and
 * clearSelections edit it, and convert reads it back when a row is bound. updateData stores a
 * search keyword that convert uses to colour the first match in each name.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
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
 * 通讯录适配器（只支持勾选）
 */
public class ContactsMultiSelectAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * Stores only true values, since unchecking deletes the key, so size() is the count of checked
     * rows.
     */
    private SparseBooleanArray selected_items;
    /**
     * Position last toggled, or -1; it is reset when that row is rebound or when a row is removed.
     */
    private int current_selected_idx = -1;
    /**
     * Same list reference given to the base class; it is used for selection lookups and for the
     * header comparison in convert.
     */
    private List<ContactInfo> list;
    private boolean showKey = true;
    private String keyword;

    public ContactsMultiSelectAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts_multi_select, data);
        list = data;
        selected_items = new SparseBooleanArray();
    }

    private SpannableStringBuilder highlightText(String fullText, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        if (TextUtils.isEmpty(keyword)) {
            return ssb;
        }
        // Matching ignores case and only the first hit is coloured: for "Li Na" and "NA", start is
        // 3 and end is 5.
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

    /**
     * Called on every bind in this adapter, so the box is always visible and mirrors the selection
     * map.
     */
    private void toggleCheckedIcon(CheckBox cb_select, final int pos) {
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
            // Keys come back in ascending order, so the returned contacts follow list order
            // whatever order they were ticked in.
            items.add(list.get(selected_items.keyAt(i)));
        }
        return items;
    }

    public void removeData(int position) {
        // Removes the row from the backing list and clears the last toggled position; no notify
        // call is made here.
        list.remove(position);
        resetCurrentIndex();
    }

    public void select(int index) {
        // For index 4 on a 10-row list, rows 0 to 3 end up checked and nothing is refreshed. An
        // index of 10 or more selects every row through selectAll, which does refresh.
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
            // Puts true for every index from 0 to size-1, so it replaces any partial selection.
            for (int i = 0; i < list.size(); i++) {
                selected_items.put(i, checked);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }

    public void toggleSelection(int pos) {
        // Flips membership of one position and redraws just that row.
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
        int position = helper.getAdapterPosition();
        // The activated state mirrors the selection for this adapter position.
        ll_parent.setActivated(selected_items.get(position, false));
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(highlightText(item.getName(), keyword));
        TextView tv_phone = helper.getView(R.id.tv_phone);
        List<String> phoneNumbers = item.getPhoneNumbers();
        if (phoneNumbers.size() > 0) {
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
        toggleCheckedIcon(cb_select, position);
        TextView tv_first_letter = helper.getView(R.id.t1);
        tv_first_letter.setText(item.getFirstLetter());
        // With showKey off, no header is shown on any row.
        if (showKey) {
            if (position == 0) {
                tv_first_letter.setVisibility(View.VISIBLE);
            } else {
                // Compares with the row above, so the list must be sorted by first letter: for B,
                // B, C the headers come out shown, hidden, shown.
                String lastCatalog = list.get(position - 1).getFirstLetter();
                String currentCatalog = item.getFirstLetter();
                if (currentCatalog.equals(lastCatalog)) {
                    tv_first_letter.setVisibility(View.GONE);
                } else {
                    tv_first_letter.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tv_first_letter.setVisibility(View.GONE);
        }
        TextView tv_update_time = helper.getView(R.id.tv_update_time);
        // A zero update time hides the label; any other value is formatted by DateUtils2.
        if (item.getUpdateTime() == 0) {
            tv_update_time.setVisibility(View.GONE);
        } else {
            tv_update_time.setText(DateUtils2.formatRelativeTime(item.getUpdateTime()));
            tv_update_time.setVisibility(View.VISIBLE);
        }
    }
}
