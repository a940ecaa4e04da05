/*
 * RecyclerView adapter that renders ContactInfo items from the Excel import as numbered cards.
 * Each phone number becomes a tag view built during binding. The name line can carry a prefix and
 * one extra field chosen by index. Company, job title, address, remarks and birthday lines are
 * hidden when empty. setIndex and setPrefix change only the rows bound afterwards.
 */
package test.liruimin.utils.excel;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import res.R;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

public class ScreeningNumberAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * -1 adds nothing after the name; 0 to 4 append company, job title, address, group or remarks,
     * and any other value behaves like -1.
     */
    private int index = -1;

    /**
     * When StringDateUtils.isEmpty reports it non-empty, it is joined to the name with "-".
     */
    private String prefix;

    public ScreeningNumberAdapter(int layoutResId, @Nullable List<ContactInfo> data) {
        super(layoutResId, data);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        TextView itemTextView = helper.getView(R.id.tv);
        TextView tvName = helper.getView(R.id.tv_name);
        LinearLayout itemLinearLayout = helper.getView(R.id.ll);
        TextView tvCompany = helper.getView(R.id.tv_company);
        TextView tvRemark = helper.getView(R.id.tv_remark);
        TextView tvBirthday = helper.getView(R.id.tv_birthday);
        TextView tvAddress = helper.getView(R.id.tv_address);
        TextView tvGroup = helper.getView(R.id.tv_group);
        TextView tvJobTitle = helper.getView(R.id.tv_job_title);
        // Positions are shown starting from 1.
        itemTextView.setText(String.valueOf(helper.getAdapterPosition() + 1));
        List<String> numberList = item.getPhoneNumbers();
        // View holders are recycled, so tags from the item previously bound to this view must be
        // removed before new ones are added.
        itemLinearLayout.removeAllViews();
        // Expects a non-null list; contacts produced by ExcelStreamParserUtil.parseXLSX always
        // have at least one number.
        for (int i = 0; i < numberList.size(); i++) {
            TextView tvNumber = new TextView(getContext());
            tvNumber.setText(numberList.get(i));
            tvNumber.setTextSize(14);
            tvNumber.setMaxLines(1);
            tvNumber.setSingleLine();
            tvNumber.setEllipsize(TextUtils.TruncateAt.END);
            tvNumber.setTextColor(getContext().getResources().getColor(R.color.textColorSecondary));
            tvNumber.setBackgroundResource(R.drawable.shape_tag_grey);
            // Padding and margins are in raw pixels, not dp.
            tvNumber.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            tvNumber.setLayoutParams(layoutParams);
            itemLinearLayout.addView(tvNumber);
        }

        StringBuilder builder = new StringBuilder();
        if (StringDateUtils.isEmpty(prefix)) {
            builder.append(item.getName());
        } else {
            // With prefix "VIP", name "Wang", index 0 and company "X Co", the line reads
            // "姓名：VIP-Wang-X Co"; a null field is concatenated as the text "null".
            builder.append(prefix + "-" + item.getName());
        }

        if (index != -1) {
            if (index == 0) {
                builder.append("-" + item.getCompany());
            } else if (index == 1) {
                builder.append("-" + item.getJobTitle());
            } else if (index == 2) {
                builder.append("-" + item.getAddress());
            } else if (index == 3) {
                builder.append("-" + item.getGroup());
            } else if (index == 4) {
                builder.append("-" + item.getRemarks());
            }
        }

        tvName.setText("姓名：" + builder.toString());
        if (StringDateUtils.isEmpty(item.getCompany())) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText("公司：" + item.getCompany());
        }

        if (StringDateUtils.isEmpty(item.getJobTitle())) {
            tvJobTitle.setVisibility(View.GONE);
        } else {
            tvJobTitle.setVisibility(View.VISIBLE);
            tvJobTitle.setText("职位：" + item.getJobTitle());
        }

        if (StringDateUtils.isEmpty(item.getAddress())) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText("地址：" + item.getAddress());
        }

        if (StringDateUtils.isEmpty(item.getRemarks())) {
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setVisibility(View.VISIBLE);
            tvRemark.setText("备注：" + item.getRemarks());
        }

        if (StringDateUtils.isEmpty(item.getBirthday())) {
            tvBirthday.setVisibility(View.GONE);
        } else {
            tvBirthday.setVisibility(View.VISIBLE);
            tvBirthday.setText("生日：" + item.getBirthday());
        }

        // Unlike the other detail lines, the group line is always shown, so a null group displays
        // as "群组：null".
        tvGroup.setText("群组：" + item.getGroup());
    }
}
