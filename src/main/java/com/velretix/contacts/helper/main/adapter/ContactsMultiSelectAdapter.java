/*
 * Binds ContactInfo rows for multi-selection and records the selected rows by adapter position in
 * a SparseBooleanArray. It works on the same list that is passed to the constructor, so any change
 * to that list must be matched by a change to the selections: clearSelections after a refill, or
 * removeData for a single row. convert marks selected rows, highlights the keyword in the name,
 * and shows a letter header only on the first row of each first-letter run. The select methods and
 * toggleSelection change the array and then notify the view.
 */
package com.velretix.contacts.helper.main.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velretix.contacts.helper.R;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

public class ContactsMultiSelectAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    private String keyword;

    /**
     * Keys are positions, and only true values are ever stored, because deselecting deletes the
     * key; size() is therefore the selected count.
     */
    private SparseBooleanArray selectedItems;

    private List<ContactInfo> contacts;

    /**
     * Position of the most recent toggle, or -1; it is reset when that row is rebound or a row is
     * removed.
     */
    private int currentIndex = -1;

    public ContactsMultiSelectAdapter(int layoutResId, @Nullable List<ContactInfo> data) {
        super(layoutResId, data);
        this.contacts = data;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ContactInfo contactInfo) {
        LinearLayout llParent = baseViewHolder.getView(R.id.ll_parent);
        // The activated state mirrors the selection and defaults to false for positions that were
        // never selected.
        llParent.setActivated(selectedItems.get(baseViewHolder.getAdapterPosition(), false));
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        tvName.setText(highlightText(contactInfo.getName(), keyword));
        TextView tvPhone = baseViewHolder.getView(R.id.tv_phone);
        List<String> phoneNumbers = contactInfo.getPhoneNumbers();
        // Shows only the first phone number and hides the field when the contact has none.
        if (phoneNumbers.size() > 0) {
            tvPhone.setText(phoneNumbers.get(0));
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setVisibility(View.GONE);
        }
        TextView tvCompany = baseViewHolder.getView(R.id.tv_company);
        if (StringDateUtils.isEmpty(contactInfo.getCompany())) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setText(contactInfo.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }
        toggleCheckedIcon(baseViewHolder.getView(R.id.cb_select), baseViewHolder.getAdapterPosition());
        TextView tvFirstLetter = baseViewHolder.getView(R.id.t1);
        tvFirstLetter.setText(contactInfo.getFirstLetter());
        int position = baseViewHolder.getAdapterPosition();
        // A header appears when a row starts a new first-letter run: for letters A, A, B it shows
        // at rows 0 and 2. The check compares with the previous item, so an unsorted list would
        // repeat headers.
        if (position == 0) {
            tvFirstLetter.setVisibility(View.VISIBLE);
        } else {
            if (contactInfo.getFirstLetter().equals(contacts.get(position - 1).getFirstLetter())) {
                tvFirstLetter.setVisibility(View.GONE);
            } else {
                tvFirstLetter.setVisibility(View.VISIBLE);
            }
        }
    }

    private SpannableStringBuilder highlightText(String text, String keyword) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(keyword)) {
            // The match is case-insensitive and only the first match is coloured: name "Anna" with
            // keyword "NN" colours characters 1 to 3.
            int index = text.toLowerCase().indexOf(keyword.toLowerCase());
            if (index >= 0) {
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(getContext().getResources().getColor(R.color.import_red)), index,
                        index + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    private void resetCurrentIndex() {
        currentIndex = -1;
    }


    /**
     * The checkbox is always visible, and only its checked state follows the selection.
     */
    private void toggleCheckedIcon(CheckBox cbSelected, int adapterPosition) {
        if (selectedItems.get(adapterPosition, false)) {
            cbSelected.setVisibility(View.VISIBLE);
            cbSelected.setChecked(true);
            if (currentIndex == adapterPosition) {
                resetCurrentIndex();
            }
        } else {
            cbSelected.setVisibility(View.VISIBLE);
            cbSelected.setChecked(false);
            if (currentIndex == adapterPosition) {
                resetCurrentIndex();
            }
        }
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the result follows list order;
     * every selected position must be valid in the current list.
     */
    public List<ContactInfo> getSelectedItems() {
        List<ContactInfo> list = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(contacts.get(selectedItems.keyAt(i)));
        }
        return list;
    }

    /**
     * Does not notify the adapter; the caller must. Selections below the removed row move up with
     * their rows, and a selection of the removed row is dropped.
     */
    public void removeData(int position) {
        contacts.remove(position);
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key != position) {
                // With selections {1, 3, 5}, removing row 3 leaves {1, 4}.
                shifted.put(key > position ? key - 1 : key, true);
            }
        }
        selectedItems = shifted;
        resetCurrentIndex();
    }

    public void select(int count) {
        // Below the list size, this replaces the selection with the first count rows; otherwise it
        // selects all rows, so 100 on 60 contacts selects all 60.
        if (count < contacts.size()) {
            selectedItems.clear();
            for (int i = 0; i < count; i++) {
                selectedItems.put(i, true);
            }
            notifyDataSetChanged();
        } else {
            selectAll(true);
        }
    }

    public void selectAll(boolean isSelect) {
        if (isSelect) {
            // Marks every current position without clearing first, which still leaves the whole
            // list selected.
            for (int i = 0; i < contacts.size(); i++) {
                selectedItems.put(i, isSelect);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }


    public void toggleSelection(int pos) {
        currentIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // Only this row is rebound, and the caller refreshes anything that depends on the count.
        notifyItemChanged(pos);
    }

    public void updateData(String keyword) {
        // Only stores the keyword; the caller must notify the adapter for highlighting to change.
        this.keyword = keyword;
    }
}
