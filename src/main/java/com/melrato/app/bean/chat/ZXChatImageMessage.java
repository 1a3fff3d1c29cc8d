/*
 * Chat message carrying an image, with a local file path, height and width, origin and thumbnail
 * strings, and a GIF flag. All fields are public, so the getters and setters are only one of two
 * ways to reach them.
 */
package com.melrato.app.bean.chat;

public class ZXChatImageMessage extends ZXChatMessage {

    public String localPath;

    public int imgHeight;

    public int imgWidth;

    public String origin;

    public String thumb;

    public boolean isGif;

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getOrigin() {
        return origin;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isGif() {
        return isGif;
    }

    /**
     * The bean setter name drops the "is" prefix, while the getter keeps the field name isGif.
     */
    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
