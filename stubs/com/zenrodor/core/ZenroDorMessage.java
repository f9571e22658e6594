// Stand-in for the ZenroDor push core's message (setter names as the app calls them).
package com.zenrodor.core;

public class ZenroDorMessage {
    private String platform;
    private String title;
    private String content;
    private String payload;

    public void f(String platform) {
        this.platform = platform;
    }

    public void g(String title) {
        this.title = title;
    }

    public void b(String content) {
        this.content = content;
    }

    public void e(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ZenroDorMessage(platform=" + platform + ", title=" + title + ", content=" + content
                + ", payload=" + payload + ")";
    }
}
