// Stand-in for the Baidu map SDK's MapView; a plain stand-in, not the vendor SDK.
// A real FrameLayout that layouts can hold. It has no map tiles: it paints a plain background with the
// overlays, the my-location icon and the info window of its BaiduMap at their projected places, and a tap
// on it reaches the map's marker/map click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SDK's map view fails when SDKInitializer.initialize was not called before it is
        // created; this stub instead initializes itself from the view's own context.
        if (SDKInitializer.getContext() == null) {
            SDKInitializer.initialize(context);
        }
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setClickable(true);
    }

    public final BaiduMap getMap() {
        return map;
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        destroyed = true;
    }

    /**
     * Ignored: this stub draws no zoom buttons, whereas the SDK shows or hides its zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    map.notifyLoaded();
                }
            }
        });
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360.0;
    }

    /**
     * A flat local approximation around the centre, with latitude stretched by 1/cos of the centre
     * latitude, not the SDK's Mercator projection; far from the centre, points land away from
     * where the SDK would place them.
     */
    private PointF toScreen(LatLng point) {
        MapStatus status = map.getMapStatus();
        double ppd = pixelsPerDegree(status.zoom);
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        float x = (float) (getWidth() / 2.0 + (point.longitude - status.target.longitude) * ppd);
        float y = (float) (getHeight() / 2.0 - (point.latitude - status.target.latitude) * ppd / cos);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        MapStatus status = map.getMapStatus();
        double ppd = pixelsPerDegree(status.zoom);
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        return new LatLng(status.target.latitude - (y - getHeight() / 2.0) * cos / ppd,
                status.target.longitude + (x - getWidth() / 2.0) / ppd);
    }

    RectF markerBounds(Marker marker) {
        PointF p = toScreen(marker.position);
        Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
        float w = bitmap == null ? 40 : Math.max(bitmap.getWidth(), 40);
        float h = bitmap == null ? 40 : Math.max(bitmap.getHeight(), 40);
        float left = p.x - w * 0.5f;
        float top = p.y - h;
        return new RectF(left, top, left + w, top + h);
    }

    List<Overlay> sortedOverlays(List<Overlay> overlays) {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return sorted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEA, 0xE6, 0xDF));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xD6, 0xD0, 0xC6));
        for (int x = 0; x < getWidth(); x += 120) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 120) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Overlay overlay : sortedOverlays(map.getOverlays())) {
            if (overlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) overlay);
            } else if (overlay instanceof Marker) {
                drawMarker(canvas, (Marker) overlay);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            PointF p = toScreen(new LatLng(data.latitude, data.longitude));
            MyLocationConfiguration config = map.getLocationConfigeration();
            Bitmap icon = config == null || config.customMarker == null ? null : config.customMarker.getBitmap();
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        InfoWindow infoWindow = map.getInfoWindow();
        if (infoWindow != null && infoWindow.bitmapDescriptor != null
                && infoWindow.bitmapDescriptor.getBitmap() != null) {
            Bitmap bitmap = infoWindow.bitmapDescriptor.getBitmap();
            PointF p = toScreen(infoWindow.position);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f,
                    p.y + infoWindow.yOffset - bitmap.getHeight(), null);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline line) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.width);
        paint.setColor(line.color);
        PointF last = null;
        for (LatLng point : line.points) {
            PointF p = toScreen(point);
            if (last != null) {
                canvas.drawLine(last.x, last.y, p.x, p.y, paint);
            }
            last = p;
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
        PointF p = toScreen(marker.position);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * 0.5f, p.y - bitmap.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(p.x, p.y - 14, 14, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift counts as a tap, even after a drag; the SDK's map pans or zooms on
        // drags and pinches, which this stub never does.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.handleTap(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
