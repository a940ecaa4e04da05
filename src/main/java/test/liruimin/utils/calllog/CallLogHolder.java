/*
 * Wrapper with no setter around one CallLogEntry reference, which the constructor stores and the
 * getter returns.
 */
package test.liruimin.utils.calllog;

/**
 * 持有一条通话记录的包装类
 */
public class CallLogHolder {
    private CallLogEntry callLog;

    public CallLogHolder(CallLogEntry callLog) {
        this.callLog = callLog;
    }

    public CallLogEntry getCallLog() {
        return callLog;
    }
}
