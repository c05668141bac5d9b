/*
 * Shows the in-memory log as a plain text list built in code, scrolled to its end.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import java.util.List;

/** Lists the lines recorded by LogRecordUtils, newest last. */
public class LogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        List<String> logs = LogRecordUtils.getLogs();
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logs));
        setContentView(listView);
        // Set after setContentView so the list opens at its last entry instead of the top.
        listView.setSelection(logs.size() - 1);
    }
}
