// Stand-in for the browser's title-text handler: keeps the last title and text it was given.
package com.tencent.mtt.browser.handler;

public class TitleTextHandler {
    private static final TitleTextHandler INSTANCE = new TitleTextHandler();
    public String title;
    public String text;

    public static TitleTextHandler getInstance() {
        return INSTANCE;
    }

    public void handle(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
