/*
 * Binds ContactInfo rows into the read-only item_contacts_show layout: name, first phone number,
 * company and a first-letter section header. It keeps no state of its own. Whether the header
 * shows depends on the row above, read through getData(). No selection or search highlighting is
 * involved.
 */
package test.liruimin.utils.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import res.R;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 通讯录展示适配器
 */
public class ContactsShowAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    public ContactsShowAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts_show, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        // The name is set as plain text, with no keyword highlight.
        tv_name.setText(item.getName());
        TextView tv_phone = helper.getView(R.id.tv_phone);
        // Only the first phone number is shown; a contact with none hides the phone line.
        if (item.getPhoneNumbers().size() > 0) {
            tv_phone.setText(item.getPhoneNumbers().get(0));
            tv_phone.setVisibility(View.VISIBLE);
        } else {
            tv_phone.setVisibility(View.GONE);
        }
        TextView tv_company = helper.getView(R.id.tv_company);
        // An empty company, as judged by StringDateUtils.isEmpty, hides the line.
        if (StringDateUtils.isEmpty(item.getCompany())) {
            tv_company.setVisibility(View.GONE);
        } else {
            tv_company.setText(item.getCompany());
            tv_company.setVisibility(View.VISIBLE);
        }
        TextView tv_first_letter = helper.getView(R.id.t1);
        tv_first_letter.setText(item.getFirstLetter());
        // The header shows on row 0 and whenever the letter changes from the row above. For
        // letters A, B, B that gives shown, shown, hidden. The adapter's data must be sorted by
        // first letter.
        int position = helper.getAdapterPosition();
        if (position == 0) {
            tv_first_letter.setVisibility(View.VISIBLE);
        } else {
            // Reads the row above from the list the adapter currently holds through getData().
            String lastCatalog = getData().get(position - 1).getFirstLetter();
            String currentCatalog = item.getFirstLetter();
            if (currentCatalog.equals(lastCatalog)) {
                tv_first_letter.setVisibility(View.GONE);
            } else {
                tv_first_letter.setVisibility(View.VISIBLE);
            }
        }
    }
}
