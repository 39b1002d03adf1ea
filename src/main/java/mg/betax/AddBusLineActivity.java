/*
 * Lets a user send a bus line add, update or delete request, or a bus photo, to a server. Two
 * spinners rebuild one LinearLayout by hand. The request-type spinner sets the mode kept in
 * request. In update mode, the update-type spinner chooses between stops filtered by line, all
 * stops, or a file picker. Picking a suggestion, or a file, brings in the send button. That button
 * picks a URL from request and runs either HttpAsyncTask, which posts a JSON body built from the
 * fields, or UploadPhotoAsyncTask, which posts a multipart body with the file. Both tasks close a
 * progress dialog that onCreateDialog creates on first use and keeps in a field. The DAOs are
 * opened in onResume and closed in onPause, and the suggestion cursors query them.
 */
package mg.betax;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lamerman.FileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import mg.betax.model.BusLine;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TextWatcher side is attached only to busLines. The item click side is attached to both
 * busLines and busStops, so onItemClick runs for a pick in either field.
 */
public class AddBusLineActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

	private BusLineDAO busLineDb = null;
	private BusStopDAO busStopDb = null;

	private EditText newLineBus;
	private EditText busPhoto;
	private AutoCompleteTextView busLines;
	private AutoCompleteTextView busStops;
	private LinearLayout layout;
	private RelativeLayout busPhotoLayout;

	private LinearLayout.LayoutParams params;
	private Button sendButton;
	private Button selectFileButton;
	private TextView prompt;
	private ProgressDialog progressDialog;
	private ProgressDialog uploadProgressDialog;

	private Spinner requestType;
	private Spinner updateType;
	private AutoCompleteAdapter adapterBusStops;
	private AutoCompleteAdapter adapterAllBusStops;

	/**
	 * Position chosen in requestType: 0 add, 1 update, 2 delete. The send button,
	 * afterTextChanged, onItemClick and doInBackground all branch on it.
	 */
	private int request = 0;
	/**
	 * Position chosen in updateType: 0 and 1 pick the stop adapter, 2 the photo picker.
	 * doInBackground maps 0 to "dontpass" and any other value to "pass".
	 */
	private int updateTypeSelectedId = 0;

	private Intent fileExplorerIntent;

	private Intent forHelpingUsIntent;

	/**
	 * Read by the per-line stop query provider each time it filters, so a line id typed after
	 * onCreate still reaches later queries. It starts at 0 and is set only by afterTextChanged.
	 */
	private long bus_line_id;

	/**
	 * Request code given to startActivityForResult for the file dialog and compared in
	 * onActivityResult.
	 */
	private final int REQUEST_SAVE = 0;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; any id other than PROGRESS_DIALOG_ID
	 * yields the upload dialog.
	 */
	private final int PROGRESS_DIALOG_ID = 0;
	private final int UPLOAD_PROGRESS_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_line_bus);

		// Every mode change empties this layout and adds back the views it needs, so the same view
		// objects are reused across modes.
		layout = (LinearLayout) findViewById(R.id.add_bus_line_layout_id);

		prompt = (TextView) findViewById(R.id.add_line_bus_id);

		newLineBus = new EditText(this);

		// Shared by several views: full width, left and right side margins, a vertical margin on
		// top and none at the bottom.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(
				(int) getResources().getDimension(
						R.dimen.activity_left_right_margin),
				(int) getResources().getDimension(
						R.dimen.activity_vertical_margin),
				(int) getResources().getDimension(
						R.dimen.activity_left_right_margin), 0);

		busLines = new AutoCompleteTextView(this);
		// A threshold of 1 starts suggestions after the first typed character.
		busLines.setThreshold(1);
		busLines.setBackgroundColor(getResources().getColor(R.color.black));
		busLines.setTextColor(getResources().getColor(R.color.gray));

		busStops = new AutoCompleteTextView(this);
		busStops.setThreshold(1);
		busStops.setBackgroundColor(getResources().getColor(R.color.black));
		busStops.setTextColor(getResources().getColor(R.color.gray));

		// get buslines from database
		busLineDb = new BusLineDAO(this);
		busStopDb = new BusStopDAO(this);
		AutoCompleteAdapterBusLine adapterBusLines = new AutoCompleteAdapterBusLine(
				this, android.R.layout.simple_dropdown_item_1line,
				busLineDb.getCursorBusLines());
		// With no constraint, the full line cursor is returned. Otherwise a "%" is appended only
		// after the typed text, while both stop providers below put "%" on both sides.
		adapterBusLines.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				if (constraint == null)
					return busLineDb.getCursorBusLines();
				else {
					String query = constraint.toString() + "%";
					return busLineDb.getCursorWithConstraint(query);
				}
			}
		});
		busLines.setAdapter(adapterBusLines);
		busLines.addTextChangedListener(this);
		busLines.setOnItemClickListener(this);

		// The first cursor is built while bus_line_id is still 0. Later filtering calls
		// getCursorBusStops or getCursor with whatever bus_line_id holds at that moment.
		adapterBusStops = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, busStopDb.getCursorBusStops(bus_line_id));
		adapterBusStops.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				if (constraint == null){
					return busStopDb.getCursorBusStops(bus_line_id);
				}
				else {
					String query = "%" + constraint.toString() + "%";
					return busStopDb.getCursor(bus_line_id, query);
				}
			}
		});

		// Not limited to a line; the update-type listener swaps it in when "pass" is chosen.
		adapterAllBusStops = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, busStopDb.getCursor());
		adapterAllBusStops.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				if (constraint == null){
					cursor = busStopDb.getCursor();
				}
				else {
					String query = "%" + constraint.toString() + "%";
					cursor = busStopDb.getCursor(query);
				}
				return cursor;
			}
		});

		// busStops starts with the per-line adapter; the update-type listener switches adapters
		// afterwards.
		busStops.setAdapter(adapterBusStops);
		busStops.setOnItemClickListener(this);

		sendButton = new Button(this);
		sendButton.setLayoutParams(params);
		sendButton.setText(R.string.send_button_text);
		sendButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.boutonbleu));
		sendButton.setTextColor(getResources().getColor(R.color.white));

		// add/update/delete spinner
		requestType = (Spinner) findViewById(R.id.request_type_spinner_id);
		// The order of these items fixes the request codes 0, 1 and 2 used across the class.
		String[] items = new String[] { getString(R.string.add),
				getString(R.string.update), getString(R.string.delete) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);

		// add bus photo
		busPhotoLayout = new RelativeLayout(this);
		busPhoto = new EditText(this);
		busPhoto.setHint("Select bus photo");
		// Disabled so the path can only come from the file dialog; POSTPhoto builds its File from
		// this text.
		busPhoto.setEnabled(false);
		selectFileButton = new Button(this);
		selectFileButton.setText(getResources().getString(
				R.string.select_file_button_text));
		RelativeLayout.LayoutParams paramsSelectFileButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsSelectFileButton
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsSelectFileButton.addRule(RelativeLayout.RIGHT_OF,
				busPhoto.getId());
		busPhotoLayout.addView(busPhoto, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		busPhotoLayout.addView(selectFileButton, paramsSelectFileButton);

		// File explorer intent
		fileExplorerIntent = new Intent(getBaseContext(), FileDialog.class);
		fileExplorerIntent.putExtra("SELECTION_MODE", 1);
		selectFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen path comes back through onActivityResult under REQUEST_SAVE.
				startActivityForResult(fileExplorerIntent, REQUEST_SAVE);
			}
		});

		updateType = new Spinner(this);
		updateType.setLayoutParams(params);
		// The order must match updateTypeSelectedId and the send button's check for position 2 as
		// the photo case.
		String[] updateTypeItems = new String[] { getString(R.string.dontpass),
				getString(R.string.pass), getString(R.string.photo) };
		ArrayAdapter<String> adapterUpdateType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, updateTypeItems);
		updateType.setAdapter(adapterUpdateType);
		updateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Cleared on every choice, so a stop entered under one adapter is not sent under
				// another.
				busStops.setText("");
				updateTypeSelectedId = position;
				// Cases 0 and 1 differ only in the adapter given to busStops, and the default case
				// shows the file picker instead. No case adds the send button; onItemClick or
				// onActivityResult adds it later.
				switch (position) {
				case 0:
					layout.removeAllViews();
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(busLines, params);
					layout.addView(updateType);
					layout.addView(busStops);
					busStops.setAdapter(adapterBusStops);
					break;
				case 1:
					layout.removeAllViews();
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(busLines, params);
					layout.addView(updateType);
					layout.addView(busStops);
					busStops.setAdapter(adapterAllBusStops);
					break;
				default:
					layout.removeAllViews();
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(busLines, params);
					layout.addView(updateType);
					layout.addView(busPhotoLayout);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		requestType.setAdapter(adapter);
		requestType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the layout changes, since the send button and the tasks read it
				// later.
				request = position;
				switch (position) {
				// Add mode shows the send button at once. Update and delete show only the line
				// field, and the button appears once a suggestion is picked.
				case 0:
					layout.removeAllViews();
					newLineBus.setHint(R.string.new_line_bus_editText);
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(newLineBus, params);
					layout.addView(sendButton);
					break;
				case 1:
					layout.removeAllViews();
					busLines.setHint(R.string.bus_line_to_update_hint);
					busStops.setText("");
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(busLines, params);
					break;
				default:
					layout.removeAllViews();
					busLines.setHint(R.string.bus_line_to_delete_hint);
					layout.addView(prompt);
					layout.addView(requestType);
					layout.addView(busLines, params);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The suffix follows request: 0 gives "add", 1 "update", and anything else
				// "delete". For example, request 2 gives the busline delete URL.
				String url = "https://endpoint.example/busline/";
				switch (request) {
				case 0:
					url += "add";
					break;
				case 1:
					url += "update";
					break;
				default:
					url += "delete";
					break;
				}

				// Only an update with the photo option uses the upload URL and the multipart task;
				// every other case posts JSON to the URL built above.
				if (request == 1 && updateType.getSelectedItemPosition() == 2) {
					url = "https://endpoint.example/upload/";
					new UploadPhotoAsyncTask(AddBusLineActivity.this).execute(url);
				} else{
					new HttpAsyncTask(AddBusLineActivity.this).execute(url);
				}
			}

		});

		// Started after a JSON post whose reply has success true, and after every photo upload
		// finishes.
		forHelpingUsIntent = new Intent(AddBusLineActivity.this,
				ForHelpingUsActivity.class);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Only update mode parses the line field. "12" sets bus_line_id to 12. "12A" throws
		// NumberFormatException, which is logged, and the previous id is kept.
		if (request == 1) {
			try {
				bus_line_id = Long.parseLong(text.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In update mode a pick shows the update spinner, the stop field and send. In delete mode
		// it shows just the line field and send. In add mode nothing changes, as neither field is
		// on screen there.
		if (request == 1) {
			layout.removeAllViews();
			layout.addView(prompt);
			layout.addView(requestType);
			layout.addView(busLines, params);
			layout.addView(updateType);
			layout.addView(busStops, params);
			layout.addView(sendButton);
		} else if (request == 2) {
			layout.removeAllViews();
			layout.addView(prompt);
			layout.addView(requestType);
			layout.addView(busLines, params);
			layout.addView(sendButton);
		}
	}

	/********* Open/Close database *******************/

	@Override
	public void onPause() {
		super.onPause();
		// The isOpen checks keep close and open from running twice. The adapters' cursors and
		// filters query these DAOs, so they rely on them being open while the activity is resumed.
		if (busStopDb.isOpen())
			busStopDb.close();
		if (busLineDb.isOpen())
			busLineDb.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!busStopDb.isOpen())
			busStopDb.open();
		if (!busLineDb.isOpen())
			busLineDb.open();
	}

	/**
	 * Runs on UploadPhotoAsyncTask's background thread. It posts three parts: the file, lineNum
	 * and token. Text values are URL-encoded before being wrapped as UTF-8 string bodies, so "12
	 * A" is sent as "12+A". It returns the response body, or "" after any exception, and the
	 * caller does not use it.
	 */
	private String POSTPhoto(String url) {
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder
					.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			File file = new File(busPhoto.getEditableText().toString());
			if (file != null) {
				SharedPreferences sharedPref = getApplicationContext()
						.getSharedPreferences(
								getString(R.string.token_file_key),
								Context.MODE_PRIVATE);
				// The token comes from a private preference file, and a string resource is used
				// when none has been saved.
				String defaultTokenValue = getString(R.string.default_token);
				String token = sharedPref.getString(getString(R.string.token),
						defaultTokenValue);

				entityBuilder.addBinaryBody("file", file);
				entityBuilder.addPart("lineNum", new StringBody(URLEncoder
						.encode(busLines.getEditableText().toString(), "UTF-8"),
						Charset.forName("UTF-8")));
				entityBuilder.addPart("token", new StringBody(URLEncoder
						.encode(token, "UTF-8"), Charset.forName("UTF-8")));
			}

			HttpEntity entity = entityBuilder.build();
			post.setEntity(entity);

			// Execute HTTP Post Request
			HttpResponse response = client.execute(post);
			// Held in a final local so the Runnable below can read it.
			final int statusCode = response.getStatusLine().getStatusCode();
			// This runs on the task's background thread, so the message is shown from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusCode == 200){
						Toast.makeText(AddBusLineActivity.this, getResources().getString(R.string.upload_succed), Toast.LENGTH_LONG).show();
					}
					else {
						// Any status other than 200 is shown as the bare number, for example
						// "500".
						Toast.makeText(AddBusLineActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
					}
				}
			});

			HttpEntity httpEntity = response.getEntity();

			result = EntityUtils.toString(httpEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a JSON body with five keys and returns either the server's reply or one of three
	 * resource strings. onPostExecute tells those strings apart from real replies by plain string
	 * equality.
	 */
	private String POST(String url, BusLine busLine) {

		String result;

		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			// 4. convert JSONObject to JSON to String
			JSONObject jsonObject = new JSONObject();
			// Each key is added once to a fresh object, so accumulate stores each value directly
			// rather than gathering it into an array.
			jsonObject.accumulate(BusLine.LINE_NUM, busLine.getLineNum());
			jsonObject.accumulate(BusLine.TOKEN, busLine.getToken());
			jsonObject.accumulate(BusLine.ACTION, busLine.getAction());
			jsonObject.accumulate(BusLine.BUS_STOP_ACTION,
					busLine.getBusStopAction());
			jsonObject.accumulate(BusLine.BUS_STOP, busLine.getBusStop());

			String json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");

			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the
			// content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			InputStream inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream != null) {
				// The reply's lines are joined into one string; the resource string below is
				// returned if there is no content stream.
				result = convertInputStreamToString(inputStream);
			} else {
				result = getResources().getString(R.string.no_response_result);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = getResources().getString(R.string.timeout_result);
		} catch (Exception e) {
			e.printStackTrace();
			result = getResources().getString(R.string.exception_result);
		}

		return result;
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines with no
	 * separator, so line breaks are dropped. It closes the stream once the end is reached.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Shows the spinner dialog, builds a BusLine from the current fields in the background, posts
	 * it with POST, and then reports the outcome.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		private Activity context;

		public HttpAsyncTask(Activity pContext) {
			context = pContext;
		}

		@Override
		protected void onPreExecute() {
			// showDialog builds the dialog once through onCreateDialog and shows that same one on
			// each later request, so the field is the dialog that onPostExecute closes.
			context.showDialog(PROGRESS_DIALOG_ID);
		}

		@Override
		protected String doInBackground(String... urls) {

			// The token is read the same way as in POSTPhoto.
			SharedPreferences sharedPref = context.getSharedPreferences(
					getString(R.string.token_file_key), Context.MODE_PRIVATE);
			String defaultTokenValue = getString(R.string.default_token);
			String token = sharedPref.getString(getString(R.string.token),
					defaultTokenValue);

			BusLine busLine = new BusLine();
			busLine.setToken(token);

			String action = "";
			String busStopAction = "";
			String busStop = "";

			// Add takes the line from newLineBus and leaves both stop fields empty. Update reads
			// busLines and busStops; for example, updateTypeSelectedId 1 gives busStopAction
			// "pass". Delete sends only the line and the action.
			switch (request) {
			case 0:
				action = "add";
				busLine.setLineNum(newLineBus.getEditableText().toString());
				break;
			case 1:
				busLine.setLineNum(busLines.getEditableText().toString());
				action = "update";
				busStopAction = updateTypeSelectedId == 0 ? "dontpass" : "pass";
				busStop = busStops.getEditableText().toString();
				break;
			default:
				busLine.setLineNum(busLines.getEditableText().toString());
				action = "delete";
				break;
			}
			busLine.setAction(action);
			busLine.setBusStop(busStop);
			busLine.setBusStopAction(busStopAction);

			return POST(urls[0], busLine);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// This dialog was stored by onCreateDialog on the first showDialog with
			// PROGRESS_DIALOG_ID.
			progressDialog.dismiss();

			// These three strings come only from POST's own fallbacks, so they are shown as they
			// are instead of being parsed as JSON.
			if (result
					.equals(AddBusLineActivity.this.getResources().getString(
							R.string.timeout_result))
					|| result.equals(AddBusLineActivity.this.getResources()
							.getString(R.string.exception_result))
					|| result.equals(AddBusLineActivity.this.getResources()
							.getString(R.string.no_response_result))) {

				Toast.makeText(AddBusLineActivity.this.getBaseContext(),
						result, Toast.LENGTH_LONG).show();
			} else {

				JSONObject response = null;
				try {
					response = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				boolean status = false;
				try {
					// A reply that is not JSON, such as an error page, leaves response null and status
					// false. Otherwise "success" must be a JSON boolean, since it is cast to Boolean.
					status = response != null && (Boolean) response.get("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// On success the thanks screen opens; any other case shows one generic error
				// toast.
				if (status) {
					startActivity(forHelpingUsIntent);
					Toast.makeText(
							AddBusLineActivity.this.getBaseContext(),
							AddBusLineActivity.this.getResources().getString(
									R.string.thanks_for_help),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							AddBusLineActivity.this.getBaseContext(),
							AddBusLineActivity.this.getResources().getString(
									R.string.error_occured), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
	
	/**
	 * Runs POSTPhoto in the background and does not look at the result. The status toast comes
	 * from POSTPhoto, and this task always opens the thanks screen afterwards.
	 */
	private class UploadPhotoAsyncTask extends AsyncTask<String, Void, String>{
		private Activity context;
		public UploadPhotoAsyncTask(Activity pContext){
			context = pContext;
		}
		
		@Override
        protected void onPreExecute() {
			context.showDialog(UPLOAD_PROGRESS_DIALOG_ID);
        }
		
		@Override
        protected String doInBackground(String... urls) {
		   return POSTPhoto(urls[0]);
		}
		@Override
		 protected void onPostExecute(String result) {
			// uploadProgressDialog was filled by onCreateDialog for UPLOAD_PROGRESS_DIALOG_ID.
			uploadProgressDialog.cancel();
			startActivity(forHelpingUsIntent);
		 }
	}

	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {

		// Any OK result reads RESULT_PATH, whatever the request code; REQUEST_SAVE only adds a log
		// line.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_SAVE) {
				Log.d("Status", "Saving...");
			}

			String filePath = data
					.getStringExtra("RESULT_PATH");
			busPhoto.setText(filePath);
			Log.d("filePath", filePath);
			// Removing first keeps addView from failing when the button is already in the layout,
			// for example after a second pick. Removing a view that is not there has no effect.
			layout.removeView(sendButton);
			layout.addView(sendButton);

		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("WARNING", "file not selected");
		}
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
        // Each dialog is built once and kept in its field, which the tasks later dismiss or
        // cancel. Both are non-cancelable, so they stay up until the task ends. The upload dialog
        // uses the horizontal style.
        switch (id) {
        case PROGRESS_DIALOG_ID:	
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            return progressDialog;
        default:
            if (uploadProgressDialog == null) {
            	uploadProgressDialog = new ProgressDialog(this);
            	uploadProgressDialog.setCancelable(false);
            	uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            return uploadProgressDialog;
        }
    }

}
