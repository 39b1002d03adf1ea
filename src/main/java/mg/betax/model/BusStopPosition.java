/*
 * Plain holder for a signalled stop's name, latitude, longitude and token.
 */
package mg.betax.model;

/**
 * <b>Position of a bus stop signaled on the map</b>
 * 
 */
public class BusStopPosition {

	private String name;
	/**
	 * The coordinates are primitive doubles, so an object whose setters never ran reports 0, 0
	 * rather than null; name and token stay null.
	 */
	private double latitude;
	private double longitude;
	private String token;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
