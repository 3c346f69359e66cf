package com.privarel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.privarel.android.R;
import com.privarel.android.adapters.SendAdapter;
import com.privarel.android.database.RealmManager;
import com.privarel.android.database.models.Friend;
import com.privarel.android.tasks.SendSnapTask;
import com.privarel.android.utils.ImageDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Lists the user's friends and sends the photo at "path" with duration "time" to the chosen
 * receivers.
 */
public class SendActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private SendAdapter adapter;
    private String path;
    private String time;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        ImageDimensions.init();
        getSupportActionBar().setTitle("Send snap");

        // RealmManager.user must already be loaded. Duplicate names are kept.
        List<Friend> friends = RealmManager.user.getFriends();
        List<String> friendsNames = new ArrayList<>();
        for (Friend f : friends){
            friendsNames.add(f.getName());
        }
        // This is natural String order, so uppercase names sort before lowercase ones.
        Collections.sort(friendsNames);
        adapter = new SendAdapter(this, friendsNames);
        // Lookup the recyclerview in activity layout
        recyclerView = (RecyclerView) findViewById(R.id.send_recycler_view);

        // Improve performance
        recyclerView.setHasFixedSize(true);

        // Set adapter
        recyclerView.setAdapter(adapter);
        // Set layout manager to position the items
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // FAST SCROLL

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll
        // the scroller)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        // Both extras are supplied by PreviewActivity.clickOk.
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        Log.i("PATH",path);
        time = intent.getStringExtra("time");
    }

    public void showButton(){
        findViewById(R.id.button).setVisibility(View.VISIBLE);
    }

    public void hideButton(){
        findViewById(R.id.button).setVisibility(View.GONE);
    }

    /**
     * The task is started and this screen leaves at once, without waiting for the upload result.
     */
    public void onClickSend(View v) {
        SendSnapTask sendSnapTask = new SendSnapTask();
        sendSnapTask.init(RealmManager.user.getUsername(), RealmManager.user.getPassword(), adapter.getReceivers(), path, time,adapter.isToStory());
        sendSnapTask.execute(this);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("sent", true);
        // CLEAR_TOP removes the preview and send screens above an existing HomeActivity. The
        // "sent" extra flags the return.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
