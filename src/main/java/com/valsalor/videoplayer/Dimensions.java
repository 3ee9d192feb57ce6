/*
 * Mutable holder for a width and a height in two public int fields.
 */
package com.valsalor.videoplayer;

public class Dimensions {
    public int width;
    public int height;
}
