package com.beltavio.confessit;

/**
 * One commandment of the examination; its id is the key it is stored under.
 */
public class CommandmentItem {
    /**
     * The id lives outside this class, as its SparseArray key; detail is the message of the
     * commandment's detail dialog.
     */
    private String title;
    private String text;
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
