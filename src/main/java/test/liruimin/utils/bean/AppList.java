/*
 * Plain holder for one recommended app. Each field stays null until its setter is called, which
 * lets a JSON mapper fill it by property name.
 */
package test.liruimin.utils.bean;

/**
 * 应用推荐 {name, desc, logo}；logo 为图片地址。
 */
public class AppList {
    private String name;
    private String desc;
    private String logo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
