package com.cybenia.common.model;

import org.json.JSONObject;

/**
 * The init notice: an image (portrait and landscape) or a text with title, and a url that opens in
 * the browser when urlType is "1", else in the SDK's web page.
 */
public class InitNotice {
    private String image;
    private String landImage;
    private String url;
    private String title;
    private String content;
    private String urlType;

    public static InitNotice parseJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        InitNotice notice = new InitNotice();
        notice.image = jo.optString("image");
        notice.landImage = jo.optString("land_image");
        notice.url = jo.optString("url");
        notice.title = jo.optString("title");
        notice.content = jo.optString("content");
        notice.urlType = jo.optString("url_type");
        return notice;
    }

    public String getImage() {
        return image;
    }

    public String getLandImage() {
        return landImage;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrlType() {
        return urlType;
    }
}
