package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the com.lamerman file dialog library, which no registry serves. It lists a
 * folder's entries, starting at "/" with ".." first below it; tapping a folder opens it, and
 * tapping a file ends the dialog with RESULT_OK and the file's absolute path in RESULT_PATH.
 */
public class FileDialog extends ListActivity {

	public static final String RESULT_PATH = "RESULT_PATH";

	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always starts at "/" whatever the calling intent holds, while the library's dialog reads
		// a start path and other options from the intent's extras.
		show(new File("/"));
	}

	private void show(File folder) {
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			entries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				entries.add(file);
				names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		setTitle(folder.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File entry = entries.get(position);
		if (entry.isDirectory()) {
			show(entry);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, entry.getAbsolutePath()));
			finish();
		}
	}
}
