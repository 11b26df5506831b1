package com.norsavo.isavedl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved downloads of one kind, as HomeActivity asks with the "t" extra: 1 for videos,
 * 2 for audio. Tapping a name opens that file with the kind's type.
 */
public class FileViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_viewer);
        // The files are handed on as file:// Uris, which Android 7 and later refuse under the
        // default VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // A missing extra counts as 1, and any value other than 1 gives the audio list, not only
        // 2.
        boolean video = getIntent().getIntExtra("t", 1) == 1;
        setTitle(video ? R.string.video_files : R.string.audio_files);
        final String type = video ? "video/*" : "audio/*";
        String[] extensions = video ? new String[]{".mp4", ".3gp"} : new String[]{".m4a", ".mp3"};

        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final ArrayList<String> names = new ArrayList<String>();
        // list() gives null when the folder is absent or unreadable; the list then simply stays
        // empty.
        String[] files = folder.list();
        if (files != null) {
            // Rows come in String order, which is case-sensitive: "B.mp4" sorts before "a.mp4".
            Arrays.sort(files);
            for (String name : files) {
                // Only these two endings count, case-sensitively, so "clip.MP4" is left out.
                if (name.endsWith(extensions[0]) || name.endsWith(extensions[1])) {
                    names.add(name);
                }
            }
        }

        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // position indexes names, the adapter's own list, so the tapped row and the opened
                // file always agree.
                intent.setDataAndType(Uri.fromFile(new File(folder, names.get(position))), type);
                startActivity(intent);
            }
        });
    }
}
