/*
 * Value object pairing an int image value with a text and a LinearLayout orientation constant. The
 * two-argument constructor keeps the VERTICAL default, while the three-argument one replaces it.
 */
package test.liruimin.utils.bean;

import android.widget.LinearLayout;

public class ImgText {
    private int orientation = LinearLayout.VERTICAL;
    private int img;
    private String text;

    public ImgText(int img,String text) {
        this.img = img;
        this.text = text;
    }

    /**
     * Argument order is orientation, img, text, while the two-argument form starts with img.
     */
    public ImgText(  int orientation,int img, String text) {
        this.orientation=orientation;
        this.img = img;
        this.text = text;
    }

    public int getImg() {
        return img;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getText() {
        return text;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setText(String text) {
        this.text = text;
    }
}
