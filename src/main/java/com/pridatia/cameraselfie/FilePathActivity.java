package com.pridatia.cameraselfie;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Chooses the save folder among the known save paths and stores it under pref "path".
 */
public class FilePathActivity extends AppCompatActivity {

    App app;
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App)getApplication();
        setContentView(R.layout.activity_file_path);

        ImageButton returnButton = (ImageButton)findViewById(R.id.imageButtonReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The app's folder in internal memory, and on a removable volume when one is mounted
        paths.add(app.defaultSavePath);
        if (app.alternatePath != null) {
            paths.add(app.alternatePath);
        }

        // Shown as SettingsActivity shows the path: the internal storage prefix as a readable label
        ArrayList<String> labels = new ArrayList<>();
        for (String path : paths) {
            labels.add(path.replace(app.internalStoragePath, getString(R.string.internal_memory)));
        }

        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                app.savePath = paths.get(position);
                app.prefs.putString("path", app.savePath);
                finish();
            }
        });
    }
}
