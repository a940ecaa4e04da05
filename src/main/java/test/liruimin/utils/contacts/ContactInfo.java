/*
 * Holds one contact's fields and keeps a pinyin spelling and an index letter in step with the
 * name, so lists can be grouped by letter and sorted. setName is the only method that derives
 * pinyin and firstLetter from another field; setPinyin and setFirstLetter overwrite them directly.
 * compareTo puts the most recently updated contacts first, then places the '#' group last, then
 * compares pinyin ignoring case. getItemType tags every instance as a contact row for the
 * multi-type search adapter.
 */
package test.liruimin.utils.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.adapter.CallSearchAdapter;
import test.liruimin.utils.utils.StringDateUtils;

public class ContactInfo implements Serializable, Comparable<ContactInfo>, MultiItemEntity {
    private String address;

    private String birthday;
    private String company;
    private long contactId;

    /**
     * Public and also set by setName; after any setName call it holds either one letter from A to
     * Z or "#".
     */
    public String firstLetter;
    private List<String> followUpRecords;
    private String group;
    private long id;
    private String jobTitle;
    private String name;
    /**
     * Public pinyin of the name with no separator between syllables; stays null until setName gets
     * a non-empty name or setPinyin is called.
     */
    public String pinyin;
    /**
     * Starts as an empty list so addPhoneNumber works before any setter is called; setPhoneNumbers
     * replaces the list with whatever is passed, including null.
     */
    private List<String> phoneNumbers = new ArrayList<>();
    private String remarks;

    private long updateTime;

    public void addPhoneNumber(String phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    /**
     * Getters that go through isEmpty return "" instead of null. pinyin and firstLetter are
     * returned as stored and may be null.
     */
    public String getAddress() {
        return StringDateUtils.isEmpty(address) ? "" : address;
    }

    public String getBirthday() {
        return StringDateUtils.isEmpty(birthday) ? "" : birthday;
    }

    public String getCompany() {
        return StringDateUtils.isEmpty(company) ? "" : company;
    }

    public long getContactId() {
        return contactId;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public List<String> getFollowUpRecords() {
        return followUpRecords;
    }

    public String getGroup() {
        return StringDateUtils.isEmpty(group) ? "" : group;
    }

    public long getId() {
        return id;
    }

    public String getJobTitle() {
        return StringDateUtils.isEmpty(jobTitle) ? "" : jobTitle;
    }

    public String getName() {
        return StringDateUtils.isEmpty(name) ? "" : name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRemarks() {
        return StringDateUtils.isEmpty(remarks) ? "" : remarks;
    }

    public long getUpdateTime() {

        return updateTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setFollowUpRecords(List<String> followUpRecords) {
        this.followUpRecords = followUpRecords;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setName(String name) {
        this.name = name;
        if (!StringDateUtils.isEmpty(name)) {
            // Uses an empty separator, so the syllables run together; the first character of that
            // string, uppercased, becomes the index letter, e.g. a pinyin beginning with "zh"
            // gives "Z".
            pinyin = Pinyin.toPinyin(name, "");
            firstLetter = pinyin.substring(0, 1).toUpperCase();
        }
        // An empty name skips the block above, so a fresh contact reaches this line with a null
        // letter and gets "#"; a name starting with a digit, such as "1abc", yields "1", which
        // fails the [A-Z] test and also becomes "#".
        if (StringDateUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")) {
            // 如果不是以字母开头，则将其归类为 '#'
            firstLetter = "#";
        }
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset strings appear as null instead
        // of "", and id, group, job title, birthday and pinyin are left out.
        return "ContactInfo{" +
                "name='" + name + '\'' +
                ", company='" + company + '\'' +
                ", address='" + address + '\'' +
                ", remarks='" + remarks + '\'' +
                ", phoneNumbers=" + phoneNumbers +
                ", followUpRecords=" + followUpRecords +
                '}';
    }

    @Override
    public int compareTo(@NonNull ContactInfo another) {
        // Both objects need a non-null firstLetter, from setName or setFirstLetter, because the
        // "#" checks below call equals on it.
        if (updateTime != another.updateTime) {
            // The arguments are swapped so the larger updateTime sorts first: comparing a contact
            // at 200 with one at 100 gives a negative result for the 200 contact.
            return Long.compare(another.updateTime, updateTime);
        }
        // 将 "#" 排在最后
        if (firstLetter.equals("#") && !another.firstLetter.equals("#")) {
            return 1;
        } else if (!firstLetter.equals("#") && another.firstLetter.equals("#")) {
            return -1;
        }

        // Reached only for equal updateTime and the same "#" status; a null pinyin sorts after a
        // non-null one, and two nulls compare as equal.
        if (pinyin == null && another.pinyin == null) return 0;
        if (pinyin == null) return 1;
        if (another.pinyin == null) return -1;

        // 按拼音忽略大小写比较
        return pinyin.compareToIgnoreCase(another.pinyin);
    }

    @Override
    public int getItemType() {
        // Every ContactInfo reports the same view type, so the adapter renders all of them with
        // whatever it registers for TYPE_CONTACT.
        return CallSearchAdapter.TYPE_CONTACT;
    }
}
