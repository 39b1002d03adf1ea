/*
 * Shows a two-button menu: one starts AddBusStopActivity and the other starts
 * BusStopPositionActivity, where the user marks a stop's position on the map. Intents and buttons
 * are set up once in onCreate, and each click starts the matching activity.
 */
package mg.betax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/*
 * Allow the user to add bus stops or signal the position of a bus stop.
 */

public class ContributeBusStopActivity extends Activity {
	
	private Button addBusStopButton, signalBusStopButton;
	private Intent addBusStopIntent, signalBusStopPosIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute_bus_stop);
		
		addBusStopIntent = new Intent(this,AddBusStopActivity.class);
		// This is the entry point to the map screen, which sends the chosen position to the
		// server.
		signalBusStopPosIntent = new Intent(this,BusStopPositionActivity.class);
		addBusStopButton = (Button) findViewById(R.id.add_bus_stop_button_id);
		signalBusStopButton = (Button) findViewById(R.id.signal_bus_stop_pos_button_id);
			
		addBusStopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(addBusStopIntent);
			}			
		});
		
		signalBusStopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(signalBusStopPosIntent);
			}			
		});
	}

}
