/*
 * Holds the app's shared codes and a lookup from bus line image file names to drawable resource
 * ids. The login codes are static, while the authentication codes and the image map are instance
 * fields, so they need an object. Each new Constants builds its own map in the constructor, and
 * getBusImage hands out that map itself, not a copy.
 */
package mg.betax;

import java.util.HashMap;
import java.util.Map;

/*
 * Constants in the application
 */
public class Constants {

	/**
	 * Login validation results; these share numbers 0 to 3 with the authentication codes below, so
	 * a value only means something within its own group.
	 */
	public static final int EMPTY_LOGIN = 0;
	public static final int VALID_CREDENTIALS = 1;
	public static final int EMPTY_PASSWORD = 2;
	public static final int INVALID_EMAIL = 3;
	public static final int SHORT_PASSWORD = 4;
	/**
	 * Instance fields, not static, so reading them needs a Constants object, e.g. new
	 * Constants().ALREADY_LOGGED gives 3.
	 */
	public final int AUTHENTIFICATION_FAILURE = 0;
	public final int AUTHENTIFICATION_SUCCESS = 1;
	public final int VALIDATION_FAILURE = 2;	
	public final int ALREADY_LOGGED = 3;
	/**
	 * Keys are image file names as written, with case mattering ("line105A.jpg", not
	 * "line105a.jpg"); values are R.drawable ids. A name missing from the map gives null from get.
	 */
	public Map<String,Integer> busImage = null; 

	public Constants(){
		busImage = new HashMap<String,Integer>();
		
		// Several keys share one drawable: lettered or bis variants of a line, e.g. line126A.jpg
		// and line126B.jpg, both map to R.drawable.line126.
		busImage.put("line103.jpg", R.drawable.line103);
		busImage.put("line104.jpg", R.drawable.line104);
		busImage.put("line105A.jpg", R.drawable.line105a);
		busImage.put("line105B.jpg", R.drawable.line105b);
		busImage.put("line106.jpg", R.drawable.line106);
		busImage.put("line107.jpg", R.drawable.line107);
		busImage.put("line109.jpg", R.drawable.line109);
		busImage.put("line110.jpg", R.drawable.line110);
		busImage.put("line112.jpg", R.drawable.line112);
		busImage.put("line113.jpg", R.drawable.line113);
		busImage.put("line113bis.jpg", R.drawable.line113);
		busImage.put("line114A.jpg", R.drawable.line114a);
		busImage.put("line114B.jpg", R.drawable.line114b);
		busImage.put("line115.jpg", R.drawable.line115);
		busImage.put("line116.jpg", R.drawable.line116);
		busImage.put("line117.jpg", R.drawable.line117);
		busImage.put("line119.jpg", R.drawable.line119);
		busImage.put("line120.jpg", R.drawable.line120);
		busImage.put("line122.jpg", R.drawable.line122);
		busImage.put("line123.jpg", R.drawable.line123);
		// Some lines, such as line124.jpg, line131.jpg, line132.jpg and line148.jpg, map to
		// R.drawable.linedefault, not a drawable of their own.
		busImage.put("line124.jpg", R.drawable.linedefault);
		busImage.put("line125.jpg", R.drawable.line125);
		busImage.put("line126A.jpg", R.drawable.line126);
		busImage.put("line126B.jpg", R.drawable.line126);
		busImage.put("line127A.jpg", R.drawable.line127);
		busImage.put("line127B.jpg", R.drawable.line127);
		busImage.put("line128A.jpg", R.drawable.line128);
		busImage.put("line128B.jpg", R.drawable.line128);
		// Two-digit line names map to zero-padded drawables: line17.jpg gives line017, and
		// line15.jpg with its Bis and Ter forms gives line015.
		busImage.put("line17.jpg", R.drawable.line017);
		busImage.put("line129.jpg", R.drawable.line129);
		busImage.put("line130.jpg", R.drawable.line130);
		busImage.put("line131.jpg", R.drawable.linedefault);
		busImage.put("line132.jpg", R.drawable.linedefault);
		busImage.put("line133A.jpg", R.drawable.line133);
		busImage.put("line133B.jpg", R.drawable.line133);
		busImage.put("line133C.jpg", R.drawable.line133);
		busImage.put("line134.jpg", R.drawable.line134);
		busImage.put("line135A.jpg", R.drawable.line135);
		busImage.put("line135B.jpg", R.drawable.line135);
		busImage.put("line135C.jpg", R.drawable.line135);
		busImage.put("line136A.jpg", R.drawable.line136);
		busImage.put("line136B.jpg", R.drawable.line136);
		busImage.put("line137.jpg", R.drawable.line137);
		busImage.put("line138.jpg", R.drawable.line138);
		busImage.put("line139.jpg", R.drawable.line139);
		busImage.put("line140.jpg", R.drawable.line140);
		busImage.put("line141.jpg", R.drawable.line141);
		busImage.put("line142.jpg", R.drawable.line142);
		busImage.put("line143.jpg", R.drawable.line143);
		busImage.put("line144.jpg", R.drawable.line144);
		busImage.put("line145.jpg", R.drawable.line145);
		busImage.put("line146.jpg", R.drawable.line146);
		busImage.put("line147.jpg", R.drawable.line147);
		busImage.put("line148.jpg", R.drawable.linedefault);
		busImage.put("line149.jpg", R.drawable.line149);
		// line150.jpg maps to R.drawable.line150cta, whose name differs from the pattern used by
		// the others.
		busImage.put("line150.jpg", R.drawable.line150cta);
		busImage.put("line151.jpg", R.drawable.line151);
		busImage.put("line152.jpg", R.drawable.line152);
		busImage.put("line186.jpg", R.drawable.line186);
		busImage.put("line187A.jpg", R.drawable.line187);
		busImage.put("line187B.jpg", R.drawable.line187);
		busImage.put("line190.jpg", R.drawable.line190);
		busImage.put("line191.jpg", R.drawable.line191);
		busImage.put("line192.jpg", R.drawable.line192);
		busImage.put("line193.jpg", R.drawable.line193);
		busImage.put("line193Bis.jpg", R.drawable.line193);
		busImage.put("line194A.jpg", R.drawable.line194);
		busImage.put("line194B.jpg", R.drawable.line194);
		busImage.put("line194C.jpg", R.drawable.line194);
		busImage.put("line199.jpg", R.drawable.line199);
		busImage.put("line15.jpg", R.drawable.line015);
		busImage.put("line15Bis.jpg", R.drawable.line015);
		busImage.put("line15Ter.jpg", R.drawable.line015);
		busImage.put("line196A.jpg", R.drawable.line196);
		busImage.put("line196B.jpg", R.drawable.line196);
		busImage.put("line153.jpg", R.drawable.line153);
		busImage.put("line156.jpg", R.drawable.line156);
		busImage.put("line157A.jpg", R.drawable.line157);
		busImage.put("line157B.jpg", R.drawable.line157);
		busImage.put("line159.jpg", R.drawable.line159);
		busImage.put("line160.jpg", R.drawable.line160);
		busImage.put("line161.jpg", R.drawable.line161);
		busImage.put("line162.jpg", R.drawable.line162);
		busImage.put("line162Bis.jpg", R.drawable.line162);
		busImage.put("line163.jpg", R.drawable.line163);
		busImage.put("line164.jpg", R.drawable.line164);
		busImage.put("line165.jpg", R.drawable.line165);
		busImage.put("line166.jpg", R.drawable.line166);
		busImage.put("line172.jpg", R.drawable.line172);
		busImage.put("line173.jpg", R.drawable.line173);
		busImage.put("line178.jpg", R.drawable.line178);
		busImage.put("line180.jpg", R.drawable.line180);
		busImage.put("line180Bis.jpg", R.drawable.line180);
		busImage.put("line182.jpg", R.drawable.line182);
		busImage.put("line183.jpg", R.drawable.line183);
		busImage.put("line184.jpg", R.drawable.line184);		
		// These keys from line137.jpg onward, except line138A and line138B, were already put above
		// with the same drawables; put replaces each with an equal value, so the map's contents
		// and size stay as they were.
		busImage.put("line137.jpg", R.drawable.line137);		
		busImage.put("line138A.jpg", R.drawable.line138);
		busImage.put("line138B.jpg", R.drawable.line138);
		busImage.put("line139.jpg", R.drawable.line139);		
		busImage.put("line140.jpg", R.drawable.line140);		
		busImage.put("line141.jpg", R.drawable.line141);		
		busImage.put("line142.jpg", R.drawable.line142);		
		busImage.put("line143.jpg", R.drawable.line143);		
		busImage.put("line144.jpg", R.drawable.line144);		
		busImage.put("line146.jpg", R.drawable.line146);		
		busImage.put("line147.jpg", R.drawable.line147);
	}
	
	 /**
	  * Returns the live map, so changes made through it are seen by every holder of this Constants
	  * object.
	  */
	 public Map<String,Integer> getBusImage(){
		return busImage;
	}
}
