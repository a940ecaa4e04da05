/*
 * Binds search results into the item_contacts_search layout. Each row shows the contact's name
 * with the current keyword coloured, plus the company when it has one. updateData stores the
 * keyword, and convert reads it whenever a row is bound; no selection state is kept.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import res.R;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 通讯录搜索适配器
 */
public class ContactsSearchAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * A null or empty value leaves names shown without any highlight.
     */
    private String keyword;

    public ContactsSearchAdapter(@Nullable List<ContactInfo> data)  {
        super(R.layout.item_contacts_search, data);}

    private SpannableStringBuilder highlightText(String fullText, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        if (TextUtils.isEmpty(keyword)) {
            return ssb;
        }
        // Matching ignores case and only the first match is coloured: "Wang Fang" with "FANG"
        // gives start 5 and end 9.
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

    // 搜索时需要更新数据
    public void updateData(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(highlightText(item.getName(), keyword));
        TextView tv_company = helper.getView(R.id.tv_company);
        // An empty company, as judged by StringDateUtils.isEmpty, hides the line instead of
        // leaving a blank gap.
        if (StringDateUtils.isEmpty(item.getCompany())) {
            tv_company.setVisibility(View.GONE);
        } else {
            tv_company.setText(item.getCompany());
            tv_company.setVisibility(View.VISIBLE);
        }
    }
}
