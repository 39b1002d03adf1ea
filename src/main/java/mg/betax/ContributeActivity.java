/*
 * Shows the contribution menu with two buttons: one opens AddBusLineActivity and the other opens
 * ContributeBusStopActivity. Both intents are built once in onCreate and reused on every click, so
 * each tap starts a new instance of the target activity.
 */
package mg.betax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/*
 * Activity that allows the user to contribute to the application by :
 * 
 * 1 ) adding a bus line
 * 2 ) contributing bus stops
 */
public class ContributeActivity extends Activity {

	private Intent addLineBusIntent = null;
	private Button addLineBusButton = null;
	private Intent contributeBusStopIntent = null;
	private Button contributeBusStopButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		
		// The intent is built before the listener is attached, so a click always has a ready
		// target.
		addLineBusIntent = new Intent(this, AddBusLineActivity.class); 
		addLineBusButton = (Button) findViewById(R.id.add_line_bus_button_id);
		addLineBusButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(addLineBusIntent);
			}
		});

		contributeBusStopIntent = new Intent(this,ContributeBusStopActivity.class);
		contributeBusStopButton =	(Button) findViewById(R.id.contribute_bus_stop_button_id);
		contributeBusStopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(contributeBusStopIntent);
			}
		});
	}
}
