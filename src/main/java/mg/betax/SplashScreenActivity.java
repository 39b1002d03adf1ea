package mg.betax;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds: 2000 gives two seconds.
	 */
	final private int DELAY_PROGRESS_DIALOG = 2000;
	private ProgressDialog progressDialog;
	
	private Intent mainActivityIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		// Intent de redirection
		mainActivityIntent = new Intent(this, MainActivity.class);
		
		// Layout utilisé pour différer la redirection
		LinearLayout splashScreenLayout = (LinearLayout) findViewById(R.id.splash_screen_layout_id);		
		
		// 1er paramètre : Retourne le context appelant
        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        // Afficher la progress dialog
        showDialog(0);
        
		// Runs on the UI thread once DELAY_PROGRESS_DIALOG has passed, so the dialog shows for two
		// seconds before MainActivity starts.
		splashScreenLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Redirection vers MainActivity
				progressDialog.dismiss();
				startActivity(mainActivityIntent);
				finish();
			}
		}, DELAY_PROGRESS_DIALOG);
	}
	
	// Crée la progresse dialogue
	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the dialog when onCreate has not already set the field; either way it gets these
		// settings.
		if (progressDialog == null) {
	      progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
	   return progressDialog;
	  }
	
}
