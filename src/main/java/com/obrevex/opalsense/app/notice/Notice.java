/*
 * Base class for banner notices: subclasses override update, call super, then set color, message
 * and active. The color starts gray, and the two shared colors are static.
 */
package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.R;

public abstract class Notice {
    protected static int greenColor = R.color.fade_green;
    protected static int yellowColor = R.color.fade_soft_yellow;

    protected int color = R.color.gray;
    protected String message;
    protected boolean active;

    public int getColor() {
        return color;
    }

    public String getMessage() {
        return message;
    }

    public boolean isActive() {
        return active;
    }

    public void update(NoticeInput input){

    }

}
