/*
 * Lets the user record where a bus stop is on a Google map and send that position to a remote
 * service. A long press stores the tapped point and opens a dialog whose auto-complete field
 * suggests stop names from the local bus-stop database. Send drops a draggable marker titled with
 * the chosen name and starts HttpAsyncTask. Dropping a dragged marker starts the task again with
 * the marker's title and new point. The listeners write busStopName and position and the task
 * reads them, so both must be set before execute. POST leaves the HTTP status in responseStatus
 * for onPostExecute to read.
 */
package mg.betax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mg.betax.model.BusStopPosition;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BusStopPositionActivity extends FragmentActivity {

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the name dialog for 0 and sends every
	 * other id to its default branch, which holds the progress spinner.
	 */
	private final int ALERT_DIALOG_ID = 0;
	private final int PROGRESS_DIALOG_ID = 1;
	private GoogleMap map;
	private AutoCompleteAdapter adapterBusStops;
	private AutoCompleteTextView busStops;	
	private BusStopDAO busStopDb;
	/**
	 * Last long-pressed or dragged point; doInBackground reads it on the worker thread, so it must
	 * be set before the task starts.
	 */
	private LatLng position;	
	private LinearLayout layout;
	/**
	 * Empty string means no stop has been chosen; the Send button does nothing while it is empty.
	 */
	private String busStopName;
	private ProgressDialog progressDialog;
	/**
	 * HTTP status of the latest POST; it stays 0 when the request fails before any response
	 * arrives.
	 */
	private int responseStatus;
	private static final String url = "https://api.transit.example/busstop/position";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);
		// When Play services are missing, nothing below runs, so map and busStopDb stay null;
		// onPause and onResume check busStopDb for null for this reason.
		if(checkPlayServices()){
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			map.setMyLocationEnabled(true);
			busStopDb = new BusStopDAO(this);
			
			// Allow the usage the custom view for the alert dialog which 
			// simulate a auto completetextview widget
			layout = new LinearLayout(getWindow().getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT));
		    
		    //Allow the bus stop suggestion in real time
		    busStops = new AutoCompleteTextView(getWindow().getContext());
		    // With a threshold of 1, suggestions appear after the first typed character.
		    busStops.setThreshold(1);
		    busStops.setBackgroundColor(getResources().getColor(R.color.black));
		    // The adapter starts on the full cursor; the filter provider below swaps in narrower
		    // cursors as the user types.
		    adapterBusStops = new AutoCompleteAdapter(this.getWindow().getContext(), android.R.layout.simple_dropdown_item_1line ,busStopDb.getCursor());
			adapterBusStops.setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
					Cursor c;
					// A null constraint returns every stop; otherwise the typed text is wrapped in
					// % wildcards, e.g. "ana" becomes "%ana%".
					if(constraint == null){
						c = busStopDb.getCursor();
					}
					else{
						c = busStopDb.getCursor("%" + constraint.toString() + "%");
					}
					return c;
				}
			});
		    busStops.setAdapter(adapterBusStops);
		    
		    // Define the action when a bus stop is selected.
		    busStops.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The name is set only when a suggestion is picked, so free text typed without
					// picking leaves busStopName empty and Send ignores it.
					busStopName = busStops.getEditableText().toString();
				}
		    });                                 
		    // This one layout and text field are the dialog's view; Activity-managed dialogs are
		    // built once per id, so every later long press shows the same field again.
		    layout.addView(busStops);
		    busStopName = "";

			map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				
				@Override
				public void onMapLongClick(LatLng point) {
					// get long lat			
					position = point;
					// The point is saved before the dialog opens because the Send handler reads it
					// only after the user answers.
					showDialog(ALERT_DIALOG_ID);
				}
			});
			
			// Let the user to signal the new position of the bus stop with "drag and drop" 
			map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				
				@Override
				public void onMarkerDragStart(Marker marker) {
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onMarkerDragEnd(Marker marker) {
					// The name and the new position sent come from the dragged marker.
					busStopName = marker.getTitle();
					// The marker title is the name given at Send, so a drag resends that stop with
					// its new coordinates.
					position = marker.getPosition();
					//call to add hte position of the bus stop;
					new HttpAsyncTask(BusStopPositionActivity.this).execute(url);
				}
				
				@Override
				public void onMarkerDrag(Marker marker) {
				}
			});
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id decides which dialog is built; Activity calls this only the first time each id is
		// shown and reuses the result afterwards.
		Dialog dialog = null;
		switch (id) {
			case ALERT_DIALOG_ID:
				AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle("Bus Stop").setView(layout);	
						
				alert.setPositiveButton("Send", new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Example: a long press followed by Send without picking a suggestion
							// leaves busStopName "", so no marker is added and nothing is sent.
							if(!busStopName.equals("")){
								map.addMarker(new MarkerOptions().position(position).title(busStopName).draggable(true));
								// call to add busStopBusStopPosition;
								new HttpAsyncTask(BusStopPositionActivity.this).execute(url);
							}
						}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Cancel clears both the visible text and the stored name, so the next
							// long press starts with no choice.
							busStops.setText("");
							busStopName = "";
						}
				});
				dialog = alert.create();
				break;
				
			default:
				// The spinner is created once and kept in a field because onPostExecute dismisses
				// it through that field.
				if(progressDialog == null){
					progressDialog = new ProgressDialog(this);
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
				}
				dialog = progressDialog;				
				break;
		}
		return dialog;
	}

	
	/*
	 * Send the position of the bus stop to the server in the background
	 * and report the result to the user.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		private Activity context;

		public HttpAsyncTask(Activity pContext){
			// The activity passed in is used to show the spinner, read shared preferences and show
			// the error toast.
			context = pContext;
		}		
		
		@Override
		protected void onPreExecute() {
			// onCreateDialog builds progressDialog once; later sends show that same dialog again.
			context.showDialog(PROGRESS_DIALOG_ID);
		}		
	
		@Override
		protected String doInBackground(String... urls) {
			
			// The token comes from private shared preferences; when none is stored, the
			// default_token resource value is sent.
			SharedPreferences sharedPref = context.getSharedPreferences(
					getString(R.string.token_file_key), MODE_PRIVATE);
			
			String defaultTokenValue = getString(R.string.default_token);
			String token = sharedPref.getString(getString(R.string.token), defaultTokenValue);
			BusStopPosition busStopPos = new BusStopPosition();
			busStopPos.setName(busStopName);
			// The field and the name belong to the UI thread, so they are cleared there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					busStops.setText("");
					busStopName = "";
				}
			});
			// position is read here on the worker thread, after any UI change made since execute.
			busStopPos.setLatitude(position.latitude);
			busStopPos.setLongitude(position.longitude);
			busStopPos.setToken(token);
			return POST(urls[0], busStopPos);
		}
	
		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the spinner closes whatever the outcome.
			progressDialog.dismiss();
			// Only the three error strings built in POST are shown as a toast; any other result is
			// the server body and is not displayed.
			if(result.equals(getResources().getString(R.string.no_response_result)) || result.equals(getResources().getString(R.string.timeout_result)) || result.equals(getResources().getString(R.string.exception_result))){
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
			
			// Only status 201 gives the thanks message. Example: if status 201 arrives but reading
			// the body throws, the exception toast and the thanks toast both appear.
			if(responseStatus == 201){
				Toast.makeText(getBaseContext(), getResources().getString(R.string.thanks_for_help), Toast.LENGTH_LONG).show();
			}
		}
	}

	// Send the position of the bus stop to the server
		// Return the response of the server or an error message
		private String POST(String url,  BusStopPosition busStopPos){
			String result;
			// A request that fails keeps no status from an earlier send.
			responseStatus = 0;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				JSONObject jsonObject = new JSONObject();
				// The body is one JSON object with name, latitude, longitude and token keys, built
				// from busStopPos.
				jsonObject.accumulate("name", busStopPos.getName());
				jsonObject.accumulate("latitude", busStopPos.getLatitude());
				jsonObject.accumulate("longitude", busStopPos.getLongitude());
				jsonObject.accumulate("token", busStopPos.getToken());
				String json = jsonObject.toString();				
							
				// The JSON is encoded as UTF-8 so non-ASCII stop names reach the server intact.
				StringEntity se = new StringEntity(json, "UTF-8");
				
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpPost);
				// The status is stored before the body is read, so it survives even when the later
				// read fails and the catch replaces the result.
				responseStatus = httpResponse.getStatusLine().getStatusCode();
					
				InputStream inputStream = httpResponse.getEntity().getContent();
				
				if(inputStream != null){
					result = convertInputStreamToString(inputStream);
				}
				else{
					// A response entity with no content stream becomes the no_response_result
					// message, which onPostExecute shows as a toast.
					result = getResources().getString(R.string.no_response_result);
				}
				
			}catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// A connection timeout gets its own message; every other exception in the block
				// falls to the general message below.
				result = getResources().getString(R.string.timeout_result);
			}catch(Exception e){
				e.printStackTrace();
				result = getResources().getString(R.string.exception_result);
			}
			return result;
		}
	
		// Convert the input stream to the string that is send by the server
		private static String convertInputStreamToString(InputStream inputStream) throws IOException{
			// Lines are joined with no separator, so line breaks are dropped; e.g. the lines "{"
			// and "}" give "{}".
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			
			while((line = bufferedReader.readLine()) != null) 
			result += line;
			// The stream is closed here, after reading, and not on an exception path.
			inputStream.close();
			return result;
	
		}
		
		// Check if there is an active network
		private boolean isConnected(){
			// Returns true only when an active network exists and reports itself both available
			// and connected; with no active network, getActiveNetworkInfo returns null and the
			// result is false.
			ConnectivityManager connMgr = 
					(ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
				return true;
			}
			else{ 
				return false;
			}        
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The database is closed while the activity is in the background and reopened in onResume,
		// which also runs after onCreate on first start.
		if(busStopDb != null && busStopDb.isOpen()){
			busStopDb.close();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(busStopDb != null && !busStopDb.isOpen()){
			busStopDb.open();
		}
	}
	
	
    // Check that Google Play services are available on the device
    private boolean checkPlayServices() {
        // A recoverable error shows Play services' own error dialog; otherwise the activity
        // finishes. Both cases return false, so onCreate skips all map setup.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
	
}
