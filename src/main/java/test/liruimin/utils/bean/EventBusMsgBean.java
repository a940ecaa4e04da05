/*
 * Plain message object holding a type string plus int, String and boolean payload slots, an id and
 * a show flag. The typed constructors fill type and exactly one payload slot. Everything else
 * keeps its Java default until a setter changes it, so a reader should use type to decide which
 * slot to read.
 */
package test.liruimin.utils.bean;

public class EventBusMsgBean {

    private int id;
    private String type;
    private String stringValue;
    private int intValue;
    private boolean boolValue;
    private boolean show;

    public int getId() {
        return id;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getType() {
        return type;
    }

    public boolean isBoolValue() {
        return boolValue;
    }

    public boolean isShow() {
        return show;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EventBusMsgBean() {
    }


    /**
     * Only type is set here. id, intValue, stringValue, boolValue and show stay at 0, null, 0, false and
     * false.
     */
    public EventBusMsgBean(String type) {
        this.type = type;
    }

    /**
     * Sets type and intValue only. stringValue stays null and boolValue false, so intValue carries
     * the payload.
     */
    public EventBusMsgBean(String type, int intValue) {
        this.type = type;
        this.intValue = intValue;
    }

    public EventBusMsgBean(String type, String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * A boolValue of false here cannot be told apart from the false default left by the
     * one-argument constructor.
     */
    public EventBusMsgBean(String type, boolean boolValue) {
        this.type = type;
        this.boolValue = boolValue;
    }
}
