/*
 * Holds one bus line record as five string properties with plain getters and setters, plus
 * constants spelling each property's name.
 */
package mg.betax.model;

/**
 * <b>Bus curent line data</b>
 * 
 */
public class BusLine{

	/**
	 * Each constant's value is the exact name of the matching field below, so renaming a field
	 * without updating its constant makes the two disagree.
	 */
	public static String LINE_NUM ="lineNum";
	public static String TOKEN ="token";
	public static String ACTION ="action";
	public static String BUS_STOP_ACTION ="busStopAction";
	public static String BUS_STOP ="busStop";
	
	/**
	 * Fields start null and stay null until their setter is called; setters store any value, null
	 * included, without checks.
	 */
	private String lineNum;
	private String token;
	private String action;
	private String busStopAction;
	private String busStop;
	
	public String getLineNum() {
		return lineNum;
	}
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getBusStopAction() {
		return busStopAction;
	}
	public void setBusStopAction(String busStopAction) {
		this.busStopAction = busStopAction;
	}
	public String getBusStop() {
		return busStop;
	}
	public void setBusStop(String busStop) {
		this.busStop = busStop;
	}

}
