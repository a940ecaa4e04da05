/*
 * Immutable menu row. The two-argument constructor leaves content null, so code that shows the
 * right-hand text must handle null.
 */
package test.liruimin.utils.bean;

/**
 * 菜单行：图标、标题和右侧文字（可为空）。
 */
public class MenuBean {
    private String title;
    private int icon;
    private String content;

    public MenuBean(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public MenuBean(String title, int icon, String content) {
        this.title = title;
        this.icon = icon;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }
}
