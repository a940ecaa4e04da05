/*
 * Immutable menu entry. image is typed Object so it can hold either a resource id or an address,
 * and code that shows it must check which kind it got.
 */
package test.liruimin.utils.bean;

/**
 * 首页菜单：标题、说明、图片（资源 id 或地址）。
 */
public class HomeMenuBean {
    private String title;
    private String content;
    private Object image;

    public HomeMenuBean(String title, String content, Object image) {
        this.title = title;
        this.content = content;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Object getImage() {
        return image;
    }
}
