/*
 * Stand-in for the welsatro ad SDK's download button: a text with the download's progress filled in
 * behind it.
 */
package com.welsatro.ad.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DownloadProgressView extends TextView {
    private final Paint paint = new Paint();
    private int maxProgress = 100;
    private int progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#66FFFFFF"));
    }

    public void setTextStatus(String text) {
        setText(text);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maxProgress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / (float) maxProgress, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
