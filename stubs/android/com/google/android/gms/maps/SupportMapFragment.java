package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the maps library's fragment. Its view is a plain coloured area whose width spans
 * longitude -180..180 and height latitude 90..-90, with a dot for each marker. A long press calls
 * the map's long-click listener with the pressed point; a press on a draggable marker, a move and
 * a release move that marker and call the drag listener.
 */
public class SupportMapFragment extends Fragment {

	private static final float MARKER_RADIUS = 24;

	private final GoogleMap map = new GoogleMap();

	/**
	 * Returns the map at once, even before onCreateView, while the library's getMap gives null
	 * until the fragment's view is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext());
	}

	private class MapView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float downX, downY;
		private Marker dragged;

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(170, 210, 170));
			paint.setColor(Color.RED);
			setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (map.longClickListener != null) {
						map.longClickListener.onMapLongClick(toLatLng(downX, downY));
					}
					return true;
				}
			});
		}

		private LatLng toLatLng(float x, float y) {
			return new LatLng(90 - 180.0 * y / getHeight(), -180 + 360.0 * x / getWidth());
		}

		private float toX(LatLng point) {
			return (float) ((point.longitude + 180) / 360 * getWidth());
		}

		private float toY(LatLng point) {
			return (float) ((90 - point.latitude) / 180 * getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Marker marker : map.markers) {
				canvas.drawCircle(toX(marker.getPosition()), toY(marker.getPosition()), MARKER_RADIUS / 2, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A drag starts on the first press of a draggable marker within MARKER_RADIUS (the
			// last such marker wins); the library starts it only after a long press on the marker.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				dragged = null;
				for (Marker marker : map.markers) {
					if (marker.isDraggable() && Math.hypot(toX(marker.getPosition()) - downX,
							toY(marker.getPosition()) - downY) <= MARKER_RADIUS) {
						dragged = marker;
					}
				}
				if (dragged != null && map.dragListener != null) {
					map.dragListener.onMarkerDragStart(dragged);
				}
			}
			if (dragged == null) {
				return super.onTouchEvent(event);
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
				dragged.setPosition(toLatLng(event.getX(), event.getY()));
				invalidate();
				if (map.dragListener != null) {
					if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
						map.dragListener.onMarkerDrag(dragged);
					} else {
						map.dragListener.onMarkerDragEnd(dragged);
					}
				}
			}
			return true;
		}
	}
}
