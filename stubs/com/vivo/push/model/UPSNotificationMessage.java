// Stand-in for the vivo push SDK's notification message.
package com.vivo.push.model;

/**
 * Keeps only title, content and skip content, unlike the vivo SDK's fuller message.
 */
public class UPSNotificationMessage {
    private String title;
    private String content;
    private String skipContent;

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

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage(title=" + title + ", content=" + content
                + ", skipContent=" + skipContent + ")";
    }
}
