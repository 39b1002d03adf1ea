/*
 * Plain holder for a new bus stop's name, its bus lines as one string and the sender's token, with
 * one public name constant per field.
 */
package mg.betax.model;

/**
 * <b>New bus stop data</b>
 * 
 */
public class BusStop {

	/**
	 * Each constant spells the name of the matching field below, so a field and its constant must
	 * be renamed together.
	 */
	public static String NAME ="name";
	public static String BUS_LINES ="busLines";
	public static String TOKEN ="token";
	
	/**
	 * Every field stays null until its setter runs, and no setter checks its value.
	 */
	private String name;
	/**
	 * A single string rather than a list, so how several lines are separated is left to the code
	 * that sets it.
	 */
	private String busLines;
	private String token;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBusLines() {
		return busLines;
	}
	public void setBusLines(String busLines) {
		this.busLines = busLines;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
