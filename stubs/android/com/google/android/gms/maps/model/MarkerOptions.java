package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's marker options: position, title and draggable flag.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
