/*
 * Plain holder pairing a login with its password, read and written only through its getters and
 * setters.
 */
package mg.betax.model;

/**
 * <b>Login and password sent for authentification</b>
 * 
 */
public class Credentials {

	/**
	 * Both fields stay null until their setter runs, and no setter checks its value.
	 */
	private String login;
	private String password;
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

}
