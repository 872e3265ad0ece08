/*
 * Data holder for one examination entry: its id, the commandment id it belongs to, display text,
 * detail and alternate text, a mortal flag, and flags for the groups it applies to.
 * ExamineListAdapter looks items up by id and shows getText beside a checkbox tagged with getId.
 */
package com.beltavio.confessit;

public class SinItem {
    private int id;
    private int commandmentId;
    private String text;
    private String detail;
    private boolean mortal;
    private String textDid;

    private boolean adult;
    private boolean teen;
    private boolean child;
    private boolean common;
    private boolean married;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommandmentId() {
        return commandmentId;
    }

    public void setCommandmentId(int commandmentId) {
        this.commandmentId = commandmentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextDid() {
        return textDid;
    }

    public void setTextDid(String textDid) {
        this.textDid = textDid;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean getMortal() {
        return mortal;
    }

    /**
     * This and the following setters take a boxed Boolean and unbox it into a primitive field, so
     * null throws NullPointerException; setMarried alone takes a primitive.
     */
    public void setMortal(Boolean mortal) {
        this.mortal = mortal;
    }

    public boolean getAdult() {
        return adult;
    }

    public void setAdult(Boolean adult) {
        this.adult = adult;
    }

    public boolean getTeen() { return teen; }

    public void setTeen(Boolean teen) { this.teen = teen; }

    public boolean getChild() {
        return child;
    }

    public void setChild(Boolean child) {
        this.child = child;
    }

    public boolean getCommon() {
        return common;
    }

    public void setCommon(Boolean common) {
        this.common = common;
    }

    public boolean isMarried() { return married; }

    public void setMarried(boolean married) { this.married = married;}
}
