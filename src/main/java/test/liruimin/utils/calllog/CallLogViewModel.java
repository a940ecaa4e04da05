/*
 * Holds the call-log and contact lists as LiveData, which observers read through the read-only
 * getters. The setters use setValue, so they must be called on the main thread.
 */
package test.liruimin.utils.calllog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;

public class CallLogViewModel extends ViewModel {
    private final MutableLiveData<List<CallLogEntry>> callLogs = new MutableLiveData<>();
    private final MutableLiveData<List<ContactInfo>> contacts = new MutableLiveData<>();

    public LiveData<List<CallLogEntry>> getCallLogs() {
        return callLogs;
    }

    public LiveData<List<ContactInfo>> getContacts() {
        return contacts;
    }

    public void setCallLogs(List<CallLogEntry> logs) {
        callLogs.setValue(logs);
    }

    public void setContacts(List<ContactInfo> contactList) {
        contacts.setValue(contactList);
    }
}
