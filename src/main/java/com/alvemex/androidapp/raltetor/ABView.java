/*
 * View that draws two drop-shaped markers labelled A and B at fractional horizontal positions. A
 * position of 0 is the left edge and 1 the right edge. A negative position means unset and pins A
 * to 0 and B to 1. The setters store a position and invalidate, and onDraw rebuilds both marker
 * paths and labels each time. The canvas is first scaled and shifted so markers at the ends stay
 * inside the view.
 */
package com.alvemex.androidapp.raltetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public final class ABView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Both colours are replaced from the pointBackground and pointText resources in the
     * constructor.
     */
    public int pointBackgroundColor = Color.GRAY; // 默认灰色
    public int pointTextColor = Color.WHITE; // 默认白色
    /**
     * Marker width in dp; multiplied by display density to get pixels in onDraw and
     * createMarkerPath.
     */
    public final float pointWidthDp = 24f;
    public final float textSizeDp = 16f;
    private final int progressColor = Color.rgb(136, 255, 170);

    public boolean showPoints = true;

    /**
     * Fraction of the width, normally 0 to 1; the starting -1 counts as unset.
     */
    public float pointA = -1.0f;
    public float pointB = -1.0f;

    public ABView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        pointBackgroundColor = getContext().getColor(R.color.pointBackground);
        pointTextColor = getContext().getColor(R.color.pointText);


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) return;

        if (!showPoints) return;

        float density = getResources().getDisplayMetrics().density;
        float pointWidth = pointWidthDp * density;

        
        // 调整画布以考虑点宽度
        float scale = canvas.getWidth() * 1f / (canvas.getWidth() + pointWidth);
        // Markers at 0 and 1 reach half a marker width past each end, so drawing is narrowed and
        // then shifted right. Example: width 1000 px at density 2 gives pointWidth 48 and scale
        // 1000/1048, about 0.954. The shift is given in the scaled units, where half a marker
        // width lands as scale * pointWidth/2 pixels. getWidth is not affected by the matrix, so
        // later x values use the full width.
        canvas.scale(scale, 1f);
        canvas.translate(pointWidth/2, 0);

        float height = canvas.getHeight();
        float width = canvas.getWidth();

        // 绘制点的背景
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(pointBackgroundColor); // 使用类中存储的颜色
        backgroundPaint.setStyle(Paint.Style.FILL);


        // 绘制文字的画笔
        Paint textPaint = new Paint();
        textPaint.setColor(pointTextColor); // 使用类中存储的颜色
        textPaint.setStyle(Paint.Style.FILL);

        // Text size is converted from dp to pixels with the same density.
        textPaint.setTextSize(textSizeDp * getResources().getDisplayMetrics().density);

        // Negative means unset, so A is drawn at the left end.
        if (pointA  >= 0) {
            Path tearDrop = createMarkerPath(canvas, pointA);
            canvas.drawPath(tearDrop, backgroundPaint);
            drawLabel(canvas, "A", pointA, textPaint);
        } else {
            Path tearDrop = createMarkerPath(canvas, 0);
            canvas.drawPath(tearDrop, backgroundPaint);
            drawLabel(canvas, "A", 0, textPaint);

        }

        // B falls back to the right end, at 1.0.
        if (pointB >= 0) {
            Path tearDrop = createMarkerPath(canvas, pointB);
            canvas.drawPath(tearDrop, backgroundPaint);
            drawLabel(canvas, "B", pointB, textPaint);
        } else {
            Path tearDrop = createMarkerPath(canvas, 1.0f);
            canvas.drawPath(tearDrop, backgroundPaint);
            drawLabel(canvas, "B", 1.0f, textPaint);
        }
    }

    /**
     * No range check: the value is stored as given and drawn on the next pass.
     */
    public void setPointA(float position) {
        this.pointA = position;
        invalidate();
    }

    public void setPointB(float position) {
        this.pointB = position;
        invalidate();
    }

    /**
     * Centres the label on position times width. The baseline sits at 1.1 times the text size from
     * the top; for example, size 32 px puts it at 35.2.
     */
    public static void drawLabel(Canvas canvas, String label, float position, Paint paint) {
        float textSize = paint.getTextSize();
        float textWidth = paint.measureText(label);
        canvas.drawText(label, position * canvas.getWidth() - textWidth/2, 0.1f * textSize + textSize, paint);
    }

    /**
     * @param canvas the canvas to draw on.
     * @param position the point position 0.0f...1.0f
     * @return the path of the point marker to draw on the canvas
     */
    public Path createMarkerPath(Canvas canvas, float position) {
        // Builds the marker: a flat top at 10% of height, straight sides down to 50%, then lines
        // meeting at a point at 90% directly below the position. Example: width 1000, height 100,
        // position 0.5 and pointWidth 48 give x 476, 524 and 500, with y 10, 50 and 90.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float density = getResources().getDisplayMetrics().density;
        float pointWidth = pointWidthDp * density;


        float y0 = height * 0.1f;
        float y1 = height * 0.5f;
        float y2 = height * 0.9f;
        float x0 = position * width - pointWidth/2;
        float x1 = position * width + pointWidth/2;
        float x2 = position * width;

        // 创建水滴形状路径
        Path tearDrop = new Path();
        tearDrop.moveTo(x0, y0); // 左上点
        tearDrop.lineTo(x1, y0); // 右上点
        tearDrop.lineTo(x1, y1); // 右侧中点
        tearDrop.lineTo(x2, y2); // 尖端底部
        tearDrop.lineTo(x0, y1); // 左侧中点
        tearDrop.close(); // 闭合路径
        return tearDrop;
    }

}
