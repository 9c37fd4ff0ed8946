/*
 * Redraws a barcode scanner's viewfinder: coloured corner marks on the framing rectangle, a mask
 * over the rest of the view, a pulsing horizontal laser line across the middle of the frame, and
 * dots for candidate result points. It reads and updates state inherited from ViewfinderView, such
 * as paint, the preview sizes, the alpha index and the two point lists, and schedules its own next
 * redraw around the frame.
 */
package com.ralnezo.qrcodescanner.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;

import kotlin.jvm.internal.Intrinsics;

import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CustomViewfinderView extends ViewfinderView {

    // Share of the frame's width and height covered by each corner mark.
    public final float cornerRatio;

    public final float cornerThickness;

    public final int cornerColor;

    public CustomViewfinderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.cornerRatio = 0.1f;
        // This is 2 dp in pixels, e.g. 6 px at density 3.
        this.cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());
        this.cornerColor = Color.rgb(3, 155, 229);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Updates the inherited framing and preview sizes before they are read; without both
        // framing rectangles nothing is drawn this frame and no redraw is scheduled.
        refreshSizes();
        Rect framingRect = cameraPreview.getFramingRect();
        Rect previewFramingRect = cameraPreview.getPreviewFramingRect();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        paint.setColor(this.cornerColor);
        Intrinsics.checkNotNull(canvas);
        // Each corner gets two bars: a horizontal arm cornerRatio of the frame width long and a
        // vertical arm cornerRatio of its height, both cornerThickness thick. For a 600 by 400
        // frame the arms are 60 and 40 pixels.
        canvas.drawRect(framingRect.left, framingRect.top, (framingRect.width() * this.cornerRatio) + framingRect.left, framingRect.top + this.cornerThickness, paint);
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + this.cornerThickness, framingRect.height() * this.cornerRatio + framingRect.top, paint);
        canvas.drawRect(framingRect.right - (this.cornerRatio * framingRect.width()), framingRect.top, framingRect.right, framingRect.top + this.cornerThickness, paint);
        canvas.drawRect(framingRect.right - this.cornerThickness, framingRect.top, framingRect.right, (framingRect.height() * this.cornerRatio) + framingRect.top, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - this.cornerThickness, framingRect.left + (framingRect.width() * this.cornerRatio), framingRect.bottom, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - (this.cornerRatio * framingRect.height()), framingRect.left + this.cornerThickness, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - (this.cornerRatio * framingRect.width()), framingRect.bottom - this.cornerThickness, framingRect.right, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - this.cornerThickness, framingRect.bottom - (this.cornerRatio * framingRect.height()), framingRect.right, framingRect.bottom, paint);
        paint.setColor(this.maskColor);
        // Four bands mask the view outside the frame: above, left, right and below; the right and
        // bottom bands start one pixel past the frame's right and bottom edges.
        canvas.drawRect(0.0f, 0.0f, viewWidth, framingRect.top, paint);
        canvas.drawRect(0.0f, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, viewWidth, framingRect.bottom + 1, paint);
        canvas.drawRect(0.0f, framingRect.bottom + 1, viewWidth, viewHeight, paint);
        paint.setColor(this.laserColor);
        // The alpha index steps through SCANNER_ALPHA and wraps with the modulo, so successive
        // frames pulse the laser's opacity.
        paint.setAlpha(ViewfinderView.SCANNER_ALPHA[this.scannerAlpha]);
        this.scannerAlpha = (this.scannerAlpha + 1) % ViewfinderView.SCANNER_ALPHA.length;
        int middle = framingRect.height() / 2 + framingRect.top;
        // The laser is 3 pixels tall around the frame's middle: for top 100 and height 400, middle
        // is 300 and the bar spans 299 to 302.
        canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, paint);
        // Result points are in preview coordinates, so they are scaled by the view-to-preview
        // ratio; a 1080-wide view over a 720-wide preview gives scaleX 1.5.
        float scaleX = viewWidth / previewSize.width;
        float scaleY = viewHeight / previewSize.height;
        Collection lastPoints = this.lastPossibleResultPoints;
        Intrinsics.checkNotNullExpressionValue(lastPoints, "lastPossibleResultPoints");
        // Points kept from the previous frame are drawn faint and small, then dropped.
        if (!lastPoints.isEmpty()) {
            paint.setAlpha(80);
            paint.setColor(this.resultPointColor);
            Iterator it = this.lastPossibleResultPoints.iterator();
            while (it.hasNext()) {
                ResultPoint point = (ResultPoint) it.next();
                canvas.drawCircle(point.getX() * scaleX, point.getY() * scaleY, 3.0f, paint);
            }
            this.lastPossibleResultPoints.clear();
        }
        Collection possiblePoints = this.possibleResultPoints;
        Intrinsics.checkNotNullExpressionValue(possiblePoints, "possibleResultPoints");
        if (!possiblePoints.isEmpty()) {
            paint.setAlpha(CURRENT_POINT_OPACITY);
            paint.setColor(this.resultPointColor);
            Iterator iterator = this.possibleResultPoints.iterator();
            while (iterator.hasNext()) {
                ResultPoint point = (ResultPoint) iterator.next();
                canvas.drawCircle(point.getX() * scaleX, point.getY() * scaleY, POINT_SIZE, paint);
            }
            // Swapping the lists makes this frame's points next frame's faint ones, and reuses the
            // emptied list for new points.
            List<ResultPoint> drawnPoints = this.possibleResultPoints;
            this.possibleResultPoints = this.lastPossibleResultPoints;
            this.lastPossibleResultPoints = drawnPoints;
            this.possibleResultPoints.clear();
        }
        // Only the frame area, widened by POINT_SIZE on each side so edge dots are covered, is
        // invalidated after ANIMATION_DELAY, which keeps the animation running.
        postInvalidateDelayed(ANIMATION_DELAY, framingRect.left - POINT_SIZE, framingRect.top - POINT_SIZE, framingRect.right + POINT_SIZE, framingRect.bottom + POINT_SIZE);
    }
}
