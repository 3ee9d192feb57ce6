/*
 * RecyclerView whose vertical flings travel less far: fling keeps the horizontal velocity and cuts
 * the vertical one to 90 percent, so 5000 px/s becomes 4500.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class VMX_MyRecyclerView extends RecyclerView {
    public VMX_MyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, (int) (velocityY * 0.9d));
    }
}
