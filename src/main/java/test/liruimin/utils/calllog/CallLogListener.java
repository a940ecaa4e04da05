/*
 * Callback pair: one method delivers a loaded list of call-log entries, the other a list of
 * contacts.
 */
package test.liruimin.utils.calllog;

import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * 通话记录和联系人加载监听器
 */
public interface CallLogListener {
    void onCallLogsLoaded(List<CallLogEntry> callLogs);

    void onContactsLoaded(List<ContactInfo> contacts);
}
