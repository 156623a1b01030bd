/*
 * Plain value holder for one list row. MainActivity fills only srcId for banner pages and only
 * title for categories, so the other fields of those beans stay null (srcId stays 0), and readers
 * must check the field their row type uses. The fields are package-private, so code in this
 * package may read them directly.
 */
package com.dorletec.emotion;

/**
 * One item of a list: a banner picture (srcId is its drawable), a category, or a GIF row.
 */
public class DataBean {
    int srcId;
    String title;
    String content;
    String imageUrl;
    String mp4;
    String date;

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMp4() {
        return mp4;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public String getDate() {
        return date;
    }
}
