/*
 * Immutable group row built by ContactsGroupsTask.fetchGroups from the summary cursor.
 * contactsCount is the provider's count at query time and does not update afterwards.
 */
package test.liruimin.utils.bean;

/**
 * 通讯录群组：群组 id（ContactsContract.Groups._ID）、名称、成员数。
 */
public class GroupInfo {
    private long id;
    private String name;
    private int contactsCount;

    public GroupInfo(long id, String name, int contactsCount) {
        this.id = id;
        this.name = name;
        this.contactsCount = contactsCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getContactsCount() {
        return contactsCount;
    }
}
