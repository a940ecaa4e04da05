/*
 * Mutable holder for one message, filled through setters. createTime stays a string exactly as
 * received and is never parsed here, so formatting or sorting by time happens where it is shown.
 */
package test.liruimin.utils.bean;

/**
 * 消息 {title, content, createTime}。
 */
public class MessageBean {
    private String title;
    private String content;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
