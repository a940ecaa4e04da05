/*
 * Serializable holder for a title, an int count and a selection flag, so it can travel through
 * Java serialization such as Intent or Bundle extras. Constructors set title and optionally count,
 * and isSelect always starts false.
 */
package test.liruimin.utils.bean;

import java.io.Serializable;

public class Tag implements Serializable {

    private String title;
    private int count;
    private boolean isSelect;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Tag(String title) {
        this.title = title;
    }

    public Tag() {
    }

    public Tag(int count, String title) {
        this.count = count;
        this.title = title;
    }
}
