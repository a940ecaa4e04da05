/*
 * Turns a list of contacts into one batch write by passing it to ContactAddUtilsV2.addBatch, and
 * holds the group-name-to-ID cache that both classes share. Any RuntimeException from the batch is
 * rethrown as the checked OperationApplicationException, so callers only have to handle the
 * checked exceptions in the signature.
 */
package test.liruimin.utils.contacts.utils;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * 批量写入联系人（ContactsAddTask 使用），写入逻辑与 ContactAddUtilsV2 共用。
 */
public class ContactAddUtils {
    /**
     * 群组名称 → Groups._ID，V2 建组时也读写这里；每次导入前清空，已删除的群组不会被继续使用
     */
    public static Map<String, Long> groupCache = new HashMap<>();

    /**
     * 一次 applyBatch 写入一批联系人，姓名为 [前缀-]姓名[-后缀]，nameId 选后缀字段（-1 不加）。
     *
     * @return 写入的联系人个数
     * @throws OperationApplicationException 通讯录拒绝了这一批
     */
    public static int batchAddContact(List<ContactInfo> list, Context context, String prefix, int nameId) throws RemoteException, OperationApplicationException {
        try {
            // The returned count comes straight from addBatch; this method only adapts its
            // exceptions.
            return ContactAddUtilsV2.addBatch(list, context, prefix, nameId);
        } catch (RuntimeException e) {
            // The caught exception is kept as the cause, and its message becomes the new
            // exception's message.
            throw new OperationApplicationException(e.getMessage(), e);
        }
    }
}
