/*
 * Entry screen that wires each of its three buttons to start one activity: the from/to line
 * search, the bus list, and the login screen that leads on to the helping-us screen.
 */
package mg.betax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

/*
 * Main screen, opened by the splash screen: finding a bus line, the bus list and helping us.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		openOnClick(R.id.bus_line_button_id, BusLineActivity.class);
		openOnClick(R.id.bus_list_button_id, BusListActivity.class);
		openOnClick(R.id.for_helping_us_button_id, AuthentificationActivity.class);
	}

	/**
	 * The intent is built once, when the button is wired, and each click starts the given activity
	 * with it. pButtonId must exist in the layout, or findViewById returns null and setting the
	 * listener fails.
	 */
	private void openOnClick(int pButtonId, Class<?> pActivity) {
		final Intent intent = new Intent(this, pActivity);
		Button button = (Button) findViewById(pButtonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
