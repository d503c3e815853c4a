/*
 * Holds up to ten image URL slots and turns them into a list of only the filled ones.
 * getImgUrlList builds that list on its first call through addPathList and then returns the same
 * cached list, so later setter calls on the slots do not change it. The class is Serializable, and
 * because imgUrlList and showIndex are not transient, they are serialized along with the slots.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageUrlInfo implements Serializable {

    /**
     * img_url comes first in the list, followed by img_url_1 through img_url_9 in number order.
     */
    private String img_url;
    private String img_url_1;
    private String img_url_2;
    private String img_url_3;
    private String img_url_4;
    private String img_url_5;
    private String img_url_6;
    private String img_url_7;
    private String img_url_8;
    private String img_url_9;

    /**
     * Null means the list has not been built yet; the field is package-private, so same-package
     * code can reach it directly.
     */
    ArrayList<String> imgUrlList;
    /**
     * Public and mutable, starting at 0; nothing in this class reads it or bounds it against the
     * list size.
     */
    public int showIndex = 0;

    public ArrayList<String> getImgUrlList() {
        // Example: img_url "a", img_url_1 null, img_url_2 "", img_url_3 "b" and the rest null give
        // ["a", "b"]; with every slot empty the result is an empty list, not null.
        if (imgUrlList == null){
            imgUrlList = new ArrayList<>();
            addPathList(getImg_url());
            addPathList(getImg_url_1());
            addPathList(getImg_url_2());
            addPathList(getImg_url_3());
            addPathList(getImg_url_4());
            addPathList(getImg_url_5());
            addPathList(getImg_url_6());
            addPathList(getImg_url_7());
            addPathList(getImg_url_8());
            addPathList(getImg_url_9());
        }
        return imgUrlList;
    }
    /**
     * Must run only after imgUrlList is created, because it adds straight to that list; null and
     * empty strings are skipped.
     */
    void addPathList(String url){
        if(url != null && !url.equals("")){
            imgUrlList.add(url);
        }
    }
    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url_1() {
        return img_url_1;
    }

    public void setImg_url_1(String img_url_1) {
        this.img_url_1 = img_url_1;
    }

    public String getImg_url_2() {
        return img_url_2;
    }

    public void setImg_url_2(String img_url_2) {
        this.img_url_2 = img_url_2;
    }

    public String getImg_url_3() {
        return img_url_3;
    }

    public void setImg_url_3(String img_url_3) {
        this.img_url_3 = img_url_3;
    }

    public String getImg_url_4() {
        return img_url_4;
    }

    public void setImg_url_4(String img_url_4) {
        this.img_url_4 = img_url_4;
    }

    public String getImg_url_5() {
        return img_url_5;
    }

    public void setImg_url_5(String img_url_5) {
        this.img_url_5 = img_url_5;
    }

    public String getImg_url_6() {
        return img_url_6;
    }

    public void setImg_url_6(String img_url_6) {
        this.img_url_6 = img_url_6;
    }

    public String getImg_url_7() {
        return img_url_7;
    }

    public void setImg_url_7(String img_url_7) {
        this.img_url_7 = img_url_7;
    }

    public String getImg_url_8() {
        return img_url_8;
    }

    public void setImg_url_8(String img_url_8) {
        this.img_url_8 = img_url_8;
    }

    public String getImg_url_9() {
        return img_url_9;
    }

    public void setImg_url_9(String img_url_9) {
        this.img_url_9 = img_url_9;
    }

    @Override
    public String toString() {
        return "ImageUrlInfo{" +
                "img_url='" + img_url + '\'' +
                ", img_url_1='" + img_url_1 + '\'' +
                ", img_url_2='" + img_url_2 + '\'' +
                ", img_url_3='" + img_url_3 + '\'' +
                ", img_url_4='" + img_url_4 + '\'' +
                ", img_url_5='" + img_url_5 + '\'' +
                ", img_url_6='" + img_url_6 + '\'' +
                ", img_url_7='" + img_url_7 + '\'' +
                ", img_url_8='" + img_url_8 + '\'' +
                ", img_url_9='" + img_url_9 + '\'' +
                '}';
    }
}
