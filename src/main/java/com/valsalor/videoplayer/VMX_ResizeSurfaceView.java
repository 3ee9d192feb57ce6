/*
 * SurfaceView that sizes itself for a video by a mode string and keeps zoom bounds for it.
 * applyLayout gets a size from computeLayout using the available area, video size and mode, writes
 * it into the layout params, fixes the surface buffer to the video's pixel size and shows the
 * view. computeLayout's width field becomes the view's height and its height field the view's
 * width. updateDimensions derives min and max sizes from the video and screen, read back through
 * the getters.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class VMX_ResizeSurfaceView extends SurfaceView {
    /**
     * All five values start at -1; updateDimensions sets the first four, and zoomPercentage is not
     * assigned in this class.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;
    private int minHeight = -1;
    private int minWidth = -1;
    private int zoomPercentage = -1;

    public VMX_ResizeSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private float computeAspectRatio(int width, int height) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // In portrait this is width/height and in landscape height/width: for a 1920x1080 video,
        // 1.778 in portrait and 0.5625 in landscape. A square screen counts as landscape.
        return displayMetrics.widthPixels < displayMetrics.heightPixels ? ((float) width) / ((float) height) : ((float) height) / ((float) width);
    }

    private Dimensions computeLayout(float availableWidth, float availableHeight, int videoWidth, int videoHeight, String mode, boolean keepAspectRatio) {
        Dimensions dimensions = new Dimensions();
        String scaleMode = mode;
        String fullSizeMode;
        // "100%" lays out like "Fit Screen" and is then scaled down below
        if (mode == "100%") {
            fullSizeMode = "100%";
            scaleMode = "Fit Screen";
        } else {
            fullSizeMode = null;
        }
        // With a zero or negative video side no branch runs, and the Dimensions object comes back
        // as constructed.
        if (videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // density times 0.0 makes inset 0, so screenHeight - inset below is just screenHeight.
            int inset = (int) (getContext().getResources().getDisplayMetrics().density * 0.0f);
            float ratio = computeAspectRatio(videoWidth, videoHeight);
            layout: {
                int size;
                if (scaleMode != "Stretch") {
                    // A square screen, width equal to height, matches neither this branch nor the
                    // landscape one and leaves the dimensions unset.
                    if (screenWidth < screenHeight) {
                        if (videoWidth > videoHeight) {
                            if (scaleMode == "Fit Screen") {
                                // Portrait, 1920x1080 video, ratio 1.778, available 1080x2000:
                                // fitSize is 607.5, which fits, so width 607 and height 1080,
                                // which applyLayout turns into a 1080-wide, 607-tall view.
                                float fitSize = availableWidth / ratio;
                                if (fitSize > availableHeight) {
                                    dimensions.width = (int) availableHeight;
                                    size = (int) (availableHeight * ratio);
                                } else {
                                    dimensions.width = (int) fitSize;
                                    size = (int) availableWidth;
                                }
                            } else {
                                // Modes other than Fit Screen size from the full screen height and
                                // ignore the available area.
                                dimensions.width = screenHeight;
                                size = (int) (screenHeight * ratio);
                            }
                            dimensions.height = size;
                        } else if (videoWidth <= videoHeight) {
                            if (scaleMode == "Fit Screen") {
                                // 1080x1920 video, ratio 0.5625, available 1080x2000: fitSize is
                                // 1125, wider than 1080, so width 1920 and size 1080, giving a
                                // view 1080 wide and 1920 tall.
                                float fitSize = availableHeight * ratio;
                                if (fitSize > availableWidth) {
                                    dimensions.width = (int) (availableWidth / ratio);
                                    size = (int) availableWidth;
                                } else {
                                    dimensions.width = (int) availableHeight;
                                    size = (int) fitSize;
                                }
                            } else {
                                dimensions.width = screenHeight;
                                size = (int) (screenHeight * ratio);
                            }
                            dimensions.height = size;
                        }
                    } else if (screenWidth > screenHeight) {
                        int target;
                        if (videoWidth > videoHeight) {
                            float scaledSize = screenWidth * ratio;
                            int scaled = (int) scaledSize;
                            int gap = screenHeight - scaled;
                            if (scaleMode != "Fit Screen") {
                                // The sign times the gap is always the gap's absolute value. On a
                                // 2340x1080 screen with a 1920x1080 video: scaled 1316, gap -236,
                                // target 1316 + 354 = 1670, and the height below is 1670 / 0.5625
                                // = 2968.
                                target = (int) (scaled + (gap < 0 ? -1 : 1) * 1.5d * gap);
                            } else {
                                // Same example in Fit Screen: 1316 exceeds the video height of
                                // 1080 and is not below 1080, so height 2340 - 236 = 2104 and
                                // width 1316 - 354 = 962.
                                if (!(scaledSize <= videoHeight)) {
                                    if (scaled < screenHeight) {
                                        dimensions.width = scaled;
                                        dimensions.height = screenWidth;
                                        break layout;
                                    }
                                    dimensions.height = screenWidth + gap;
                                    dimensions.width = (int) (scaled + gap * 1.5d);
                                    break layout;
                                }
                                target = screenHeight - inset;
                            }
                        } else {
                            // Here videoWidth <= videoHeight, so this matches only a square video,
                            // which gets both sides equal to the screen height.
                            if (videoWidth >= videoHeight) {
                                size = screenHeight - inset;
                                dimensions.width = size;
                                dimensions.height = size;
                                break layout;
                            }
                            if (scaleMode != "Fit Screen") {
                                dimensions.width = (int) (screenWidth * ratio);
                                dimensions.height = screenWidth;
                                break layout;
                            }
                            // Fit Screen with a 1080x1920 video on a 1080-tall screen: target
                            // 1080, height 1080 / 1.778 = 607.
                            target = screenHeight - inset;
                        }
                        dimensions.width = target;
                        dimensions.height = (int) (target / ratio);
                    }
                } else {
                    // applyLayout passes keepAspectRatio false, so through it Stretch fills
                    // exactly the screen once the fields are swapped.
                    dimensions.width = screenHeight;
                    dimensions.height = screenWidth;
                    if (keepAspectRatio) {
                        if (videoWidth > videoHeight) {
                            dimensions.height = (int) (screenHeight / ratio);
                        } else {
                            dimensions.width = (int) (screenWidth * ratio);
                        }
                    }
                }
            }
            // Landscape screens halve the earlier size; portrait screens derive it from the
            // available area: a 1080 available width with a 16:9 video gives height 720 and width
            // 720 / 1.778 = 405.
            if (fullSizeMode == "100%") {
                if (videoWidth > videoHeight) {
                    float scaled;
                    if (screenWidth > screenHeight) {
                        dimensions.height /= 2;
                        scaled = dimensions.height * ratio;
                    } else {
                        dimensions.height = (int) (availableWidth / 1.5d);
                        scaled = dimensions.height / ratio;
                    }
                    dimensions.width = (int) scaled;
                } else {
                    float scaled;
                    if (screenWidth > screenHeight) {
                        dimensions.width /= 2;
                        scaled = dimensions.width / ratio;
                    } else {
                        dimensions.width = (int) (availableHeight / 1.5d);
                        scaled = dimensions.width * ratio;
                    }
                    dimensions.height = (int) scaled;
                }
            }
        }
        return dimensions;
    }

    public void applyLayout(float availableWidth, float availableHeight, int videoWidth, int videoHeight, String mode) {
        Dimensions dimensions = computeLayout(availableWidth, availableHeight, videoWidth, videoHeight, mode, false);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The fields are swapped on purpose; every branch above computes width and height in this
        // crossed order.
        layoutParams.height = dimensions.width;
        layoutParams.width = dimensions.height;
        setLayoutParams(layoutParams);
        // The buffer keeps the video's own pixel size and is scaled to whatever size the view
        // gets.
        getHolder().setFixedSize(videoWidth, videoHeight);
        setVisibility(View.VISIBLE);
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getMinWidth() {
        return this.minWidth;
    }

    public int getZoomPercentage() {
        return this.zoomPercentage;
    }

    /**
     * Landscape screen 2340x1080 with a 1920x1080 video, ratio 0.5625: maxWidth 7020, minWidth
     * 640, minHeight 360, maxHeight 3948. Portrait screens take the height-led path with a
     * four-times screen height bound.
     */
    public void updateDimensions(int videoWidth, int videoHeight) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float computeAspectRatio = computeAspectRatio(videoWidth, videoHeight);
        float scaledMaxWidth;
        if (videoWidth > videoHeight) {
            if (screenWidth > screenHeight) {
                this.maxWidth = screenWidth * 3;
                this.minWidth = videoWidth / 3;
                this.minHeight = (int) (((float) this.minWidth) * computeAspectRatio);
                this.maxHeight = (int) (((float) this.maxWidth) * computeAspectRatio);
                return;
            }
            this.maxHeight = screenHeight * 4;
            this.minHeight = videoHeight / 3;
            this.minWidth = (int) (((float) this.minHeight) * computeAspectRatio);
            scaledMaxWidth = ((float) this.maxHeight) * computeAspectRatio;
        } else {
            // A square screen with a portrait or square video takes this width-led path, like a
            // portrait screen.
            if (screenWidth <= screenHeight) {
                this.maxWidth = screenWidth * 3;
                this.minWidth = videoWidth / 3;
                this.minHeight = (int) (((float) this.minWidth) / computeAspectRatio);
                this.maxHeight = (int) (((float) this.maxWidth) / computeAspectRatio);
                return;
            }
            this.maxHeight = screenHeight * 4;
            this.minHeight = videoHeight / 3;
            this.minWidth = (int) (((float) this.minHeight) / computeAspectRatio);
            scaledMaxWidth = ((float) this.maxHeight) / computeAspectRatio;
        }
        this.maxWidth = (int) scaledMaxWidth;
    }
}
