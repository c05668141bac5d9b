/*
 * Stand-in for the photo album plug-in's screen (com.photoalbum): lists the names of the files in
 * a folder; going back opens the screen it was given.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaActivity extends Activity {

    private static final String EXTRA_BACK = "back";
    private static final String EXTRA_PATH = "path";

    public static Intent intent(Context context, Class<?> back, String path) {
        return new Intent(context, MediaActivity.class)
                .putExtra(EXTRA_BACK, back.getName())
                .putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        String path = getIntent().getStringExtra(EXTRA_PATH);
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        String back = getIntent().getStringExtra(EXTRA_BACK);
        if (back != null) {
            startActivity(new Intent().setClassName(this, back));
        }
        super.onBackPressed();
    }
}
