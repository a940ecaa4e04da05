/*
 * Data object for one call-log row, filled by CallLogManager.fromCursor and shown by
 * CallLogAdapter. setType folds ANSWERED_EXTERNALLY_TYPE into MISSED_TYPE on the way in. getName
 * returns "" whenever StringDateUtils.isEmpty reports the stored name empty. mergeCount stays 0
 * until one of CallLogManager's merge methods sets it.
 */
package test.liruimin.utils.calllog;

import android.provider.CallLog;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import test.liruimin.utils.adapter.CallSearchAdapter;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 通话记录实体类
 */
public class CallLogEntry implements MultiItemEntity {
    public long callId;
    private String name;
    private String number;
    private int type;
    private long date;
    private int duration;
    private boolean selected = true; // 选中状态，默认为 true
    private int mergeCount; // 合并数量，用于显示合并后的记录数量

    /**
     * 0 means never merged. The merge methods set 1 on each kept record and add 1 for each record
     * it absorbs, and the adapter shows a suffix only above 1.
     */
    public int getMergeCount() {
        return mergeCount;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public long getCallId() {
        return callId;
    }

    public String getName() {
        if (StringDateUtils.isEmpty(name))
            return "";
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setMergeCount(int mergeCount) {
        this.mergeCount = mergeCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        // 在其他设备上接听的来电按未接来电处理
        if (type == CallLog.Calls.ANSWERED_EXTERNALLY_TYPE) {
            // Only this setter assigns type, so the stored value never equals
            // ANSWERED_EXTERNALLY_TYPE, while database filters on the TYPE column still see the
            // raw value.
            type = CallLog.Calls.MISSED_TYPE;
        }
        this.type = type;
    }

    // 用来为 itemViewType 方便快捷的取值
    @Override
    public int getItemType() {
        // Every entry reports the same view type, CallSearchAdapter.TYPE_CALL_LOG, whatever its
        // fields hold.
        return CallSearchAdapter.TYPE_CALL_LOG;
    }
}
