/*
 * Getters-only bean; width, height and speed are all held as strings, not numbers.
 */
package com.oplus.alrivio.faulthelper.bean;

/**
 * One row of the speed table: a video size and the network speed it needs.
 */
public class SpeedBean {
    private String mWidth;
    private String mHeight;
    private String mSpeed;

    public String getWidth() {
        return mWidth;
    }

    public String getHeight() {
        return mHeight;
    }

    public String getSpeed() {
        return mSpeed;
    }
}
