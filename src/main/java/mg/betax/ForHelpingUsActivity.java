/*
 * Screen reached after login, with two buttons. One opens the contribution screen. The other
 * erases the stored token and login from the preferences file, returns to the main screen and
 * closes this one.
 */
package mg.betax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/*
 * Screen of a logged-in user: contribute, or log out.
 */
public class ForHelpingUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_helping_us);

		// Built once and reused on every click.
		final Intent contributeIntent = new Intent(this, ContributeActivity.class);
		Button contributeButton = (Button) findViewById(R.id.contribute_button_id);
		contributeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(contributeIntent);
			}
		});

		Button logoutButton = (Button) findViewById(R.id.logout_button_id);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgets what AuthentificationActivity stored, so later requests send the default
				// token.
				getSharedPreferences(getString(R.string.token_file_key), Context.MODE_PRIVATE).edit()
						.remove(getString(R.string.token)).remove(getString(R.string.login)).commit();
				Intent mainIntent = new Intent(ForHelpingUsActivity.this, MainActivity.class);
				// With CLEAR_TOP, an existing main screen is brought forward and the activities
				// above it are closed, so Back does not lead into logged-in screens.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
		});
	}
}
