package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's marker: a titled point that a drag can move.
 */
public class Marker {
	private LatLng position;
	private final String title;
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		draggable = options.draggable;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Only stores the point, while the maps library's marker also moves on the map.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
