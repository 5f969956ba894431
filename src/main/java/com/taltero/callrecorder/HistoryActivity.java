/*
 * Shows the recordings whose phone number matches the NUMBER extra and lets the user open one for
 * playback. The recordings are filtered from the application's shared recordingItems list.
 * onCreate reads the extras, wires the ListView to an adapter of formatted strings and fills it
 * through loadList. The items field holds the matching RecordingItem objects in the same order as
 * the adapter's rows, so a tap's position indexes both. A tapped item reaches PlayActivity as JSON
 * stored through SessionManager, and a RESULT_OK reply refills the list.
 */
package com.taltero.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.SessionManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the recordings of one number (extras NUMBER and NAME). A tap opens PlayActivity on that
 * recording; when it comes back with RESULT_OK the list is read again.
 */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Checked in onActivityResult so that only replies from the play screen trigger a reload.
     */
    private static final int PLAY_REQUEST_CODE = 1;
    private String number;
    /**
     * Row n of the adapter shows items.get(n). loadList clears and refills both together, so
     * positions stay aligned.
     */
    private ArrayList<RecordingItem> items=new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        number=getIntent().getStringExtra("NUMBER");
        setTitle(getIntent().getStringExtra("NAME"));

        ListView listView=(ListView)this.findViewById(R.id.list);
        adapter=new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The recording is handed over by storing its JSON before starting PlayActivity.
                // The intent carries no extras, so this stored item is the only data passed along.
                new SessionManager(HistoryActivity.this).setRecordItem(new Gson().toJson(items.get(position)));
                startActivityForResult(new Intent(HistoryActivity.this, PlayActivity.class), PLAY_REQUEST_CODE);
            }
        });
        loadList();
    }

    /**
     * Rebuilds both lists from BaseClass's recordingItems, keeping their order. Clearing first
     * keeps a reload from duplicating rows.
     */
    private void loadList(){
        items.clear();
        adapter.clear();
        // Each row is the date in this pattern, two spaces, then the stored duration text; the
        // test recordings' rows end in "00:05".
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, EEE HH:mm", Locale.getDefault());
        for(RecordingItem item:BaseClass.getApplicationInstance().recordingItems){
            // Uses PhoneNumberUtils.compare rather than equals, so differently formatted numbers
            // for the same line can still match.
            if(PhoneNumberUtils.compare(this,item.phoneNumber,number)){
                items.add(item);
                adapter.add(formatter.format(item.timestamp)+"  "+item.time);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the list as it was.
        if(requestCode==PLAY_REQUEST_CODE && resultCode==RESULT_OK){
            loadList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the event counts as handled even when it is not Up.
        return true;
    }
}
