package com.privarel.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privarel.android.R;
import com.privarel.android.database.RealmManager;
import com.privarel.android.database.models.Conversation;
import com.privarel.android.database.models.Snap;
import com.privarel.android.database.models.User;
import com.privarel.android.snapchatapi.SnapchatApi;
import com.privarel.android.snapchatapi.requests.BlobRequest;
import com.privarel.android.tasks.SavePhotoTask;
import com.privarel.android.tasks.SaveVideoTask;
import com.privarel.android.utils.MarshMallowPermissions;
import com.privarel.android.views.TextureVideoView;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Plays one conversation's snaps in pages of five preloaded slots. Each tap advances to the next
 * snap.
 */
public class SnapsActivity
        extends BaseAppCompatActivity implements TextureVideoView.MediaPlayerListener   {

    private List<Snap> snaps;
    private Integer conversationPos;
    /**
     * These arrays are parallel. Slot i uses index i in each, and a snap at position p lives in
     * slot p % 5.
     */
    private int[] snapIds = {R.id.snap1,R.id.snap2,R.id.snap3,R.id.snap4,R.id.snap5};
    private int[] imageIds = {R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5};
    private int[] videoIds = {R.id.video1,R.id.video2,R.id.video3,R.id.video4,R.id.video5};
    private int[] spinnerIds = {R.id.spinner1,R.id.spinner2,R.id.spinner3,R.id.spinner4,R.id.spinner5};
    private List<TextureVideoView> videoViews = new ArrayList<>();
    private int page,lastLoadedPosition,viewingPosition;
    private FloatingActionButton fabDL;
    private FloatingActionButton fabOK ;
    private MarshMallowPermissions marshMallowPermissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide status bar
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_snaps);
        page = 0;
        lastLoadedPosition = 0;
        viewingPosition = 0;
        videoViews.add((TextureVideoView)findViewById(R.id.video1));
        videoViews.add((TextureVideoView)findViewById(R.id.video2));
        videoViews.add((TextureVideoView)findViewById(R.id.video3));
        videoViews.add((TextureVideoView)findViewById(R.id.video4));
        videoViews.add((TextureVideoView)findViewById(R.id.video5));
        fabDL = (FloatingActionButton) findViewById(R.id.fabDL);
        fabOK = (FloatingActionButton) findViewById(R.id.fabOK);
        // A missing extra gives -1, which the list lookup below cannot satisfy.
        conversationPos = getIntent().getIntExtra("conversation_pos",-1);
        Log.i("CONVERSATIONPOS",conversationPos.toString());
        snaps = RealmManager.user.getConversations().get(conversationPos).getSnaps();
        marshMallowPermissions = new MarshMallowPermissions(this);

        nextSnap();
    }


    /**
     * Clears all five images, then requests positions page*5 up to five ahead. For example, page 1
     * loads positions 5 to 9 into slots 0 to 4.
     */
    private void nextPage(){
        int begin = page*5;
        if (begin >= snaps.size() && begin < 0)
            return;
        for (int i=0;i<5;i++){
            ((ImageView)findViewById(imageIds[i])).setImageDrawable(null);
        }
        lastLoadedPosition = begin;

        for (int k = 0; k < 5; k++) {

            // currentpos and lastLoadedPosition advance in step. currentpos is captured so each
            // callback knows its absolute position.
            final int currentpos = begin+k;
            if (lastLoadedPosition >= begin && lastLoadedPosition < Math.min(begin+5,snaps.size())) {

                initLoading(lastLoadedPosition % 5);

		        // The callback runs on an OkHttp background thread. Failures are ignored, so that
		        // slot's spinner stays visible.
		        SnapchatApi.getBlob(this,new BlobRequest(RealmManager.user.getUsername(), snaps.get(lastLoadedPosition).getId()), new okhttp3.Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            updateView(currentpos,response);
                        }
                    }
                });
            }
            lastLoadedPosition++;
        }
        page++;

    }

    public void clickSnap(View v) {
        nextSnap();
    }

    private void nextSnap(){
        fabDL.setVisibility(View.VISIBLE);
        fabOK.setVisibility(View.GONE);
        // This stops the previous snap's video, also across a page boundary.
        if (viewingPosition>0){
            videoViews.get((viewingPosition-1)%5).stop();
        }
        if (viewingPosition<snaps.size()) {
            showPosition(viewingPosition%5,snaps.get(viewingPosition).getM());
            setLegend(RealmManager.user.getConversations().get(conversationPos).getSender(),dateFormat(snaps.get(viewingPosition).getSts()));
            ((TextView)findViewById(R.id.index)).setText(Integer.valueOf(snaps.size()-viewingPosition).toString());
            // The slot is shown before its page is requested, so its spinner covers the gap until
            // the blob arrives.
            if (viewingPosition%5 == 0){
                nextPage();
            }
            viewingPosition++;
        }
        else{
            Intent intent = new Intent(this, HomeActivity.class);
            // REORDER_TO_FRONT reuses an existing HomeActivity instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    private void showPosition(int i, int mediaType){
        for (int p=0;p<5;p++){
            if (p==i) {
                findViewById(snapIds[i]).setVisibility(View.VISIBLE);
                // An M of 1 is treated as video. Any other value shows the image view.
                if (mediaType==1) {
                    findViewById(videoIds[i]).setVisibility(View.VISIBLE);
                    findViewById(imageIds[i]).setVisibility(View.INVISIBLE);
                    videoViews.get(i).play();
                }
                else {
                    findViewById(videoIds[i]).setVisibility(View.INVISIBLE);
                    findViewById(imageIds[i]).setVisibility(View.VISIBLE);
                }
            }
            else
                findViewById(snapIds[p]).setVisibility(View.INVISIBLE);
        }
    }

    private void initLoading(int i){
        findViewById(spinnerIds[i]).setVisibility(View.VISIBLE);
    }

    private void endLoading(int i){
        findViewById(spinnerIds[i]).setVisibility(View.GONE);
    }

    private void setLegend(String username, String date){
        findViewById(R.id.legend).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.username)).setText(username);
        ((TextView)findViewById(R.id.date)).setText(date);
    }

    private void updateView(final int pos, Response response) throws IOException {
        // This runs off the UI thread, so it opens its own Realm and reads the media type from
        // that row rather than from the UI thread's snaps list.
        Realm realm = Realm.getInstance(RealmManager.realmConfig);
        User row = realm.where(User.class).findFirst();
        try {
            String username = row.getUsername();
        }
        catch(NullPointerException e){
            realm.beginTransaction();
            row = realm.createObject(User.class);
            realm.commitTransaction();
        }
        int mediaType = row.getConversations().get(conversationPos).getSnaps().get(pos).getM();
        realm.close();
        byte[] array = response.body().bytes();
        if (mediaType == 1) {
            play(pos % 5, array);
            // onVideoPrepared checks this flag and clears it after starting playback once.
            playWhenPrepared = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endLoading(pos % 5);
                }
            });
        }
        else {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)findViewById(imageIds[pos % 5])).setImageBitmap(bitmap);
                    endLoading(pos%5);
                }
            });
        }

    }

    private boolean playWhenPrepared;

    private void play(int slot, byte[] array) {

        try {
            // The file is deleted once the player holds it; deleteOnExit covers a failure before that.
            File tempVideo = File.createTempFile("temp", "mp4", getCacheDir());
            tempVideo.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempVideo);
            fos.write(array );
            fos.close();

            FileInputStream fis = new FileInputStream(tempVideo);

            videoViews.get(slot).setDataSource(fis.getFD());
            fis.close();
            tempVideo.delete();
            videoViews.get(slot).setLooping(true);
            videoViews.get(slot).setListener(this);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onVideoPrepared() {
        int slot = (viewingPosition-1)%5;
        if (playWhenPrepared && snaps.get(viewingPosition-1).getM() == 1) {
            findViewById(spinnerIds[slot]).setVisibility(View.GONE);
            videoViews.get(slot).play();
            playWhenPrepared=false;
        }
    }


    @Override
    public void onVideoEnd() {

    }

    /**
     * Snaps under 60 s old show "N secs ago", under an hour "N min ago", and today "Today, HH:mm".
     * Within a week they show "EEE, HH:mm", otherwise "dd/MM HH:mm".
     */
    private String dateFormat(long timestamp){
        Log.i("TIMESTAMP",Long.toString(timestamp));
        String formatted = "";
        Date date = new Date(timestamp);
        // Integer division floors the result, so 150000 ms ago shows "2 min ago" and under a
        // second shows an empty string.
        if (timestamp > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS){
            String dateText = Integer.toString(Math.round((System.currentTimeMillis() - timestamp)/DateUtils.SECOND_IN_MILLIS));
            formatted = "";
            if (!dateText.equals("0")){
                formatted = dateText+ " secs ago";
            }
        }
        else if (timestamp > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS){
            String dateText = Integer.toString(Math.round((System.currentTimeMillis() - timestamp)/DateUtils.MINUTE_IN_MILLIS));
            formatted = "";
            if (!dateText.equals("0")) {
                formatted = dateText + " min ago";
            }
        }
        else if (DateUtils.isToday(timestamp)){
            // Locale.ENGLISH keeps day names in English whatever the device locale. The time zone
            // stays the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            formatted = "Today, " + sdf.format(date);
        }
        else if (timestamp > System.currentTimeMillis()- DateUtils.WEEK_IN_MILLIS){
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm", Locale.ENGLISH);
            formatted = sdf.format(date);
        }
        else{
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm", Locale.ENGLISH);
            formatted = sdf.format(date);
        }
        return formatted;
    }

    public void onClickDL(View v) {

        // viewingPosition has already been advanced past the snap on screen, so the current snap
        // is at -1.
        final int type = snaps.get(viewingPosition-1).getM();
        if (marshMallowPermissions.checkPermissionForExternalStorage()) {
            SnapchatApi.getBlob(this,new BlobRequest(RealmManager.user.getUsername(), snaps.get(viewingPosition-1).getId()), new okhttp3.Callback(){

                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        if (type==0) {
                            SavePhotoTask savePhotoTask = new SavePhotoTask();
                            savePhotoTask.execute(response.body().bytes());
                        }
                        else{
                            SaveVideoTask saveVideoTask = new SaveVideoTask();
                            saveVideoTask.execute(response.body().bytes());
                        }
                        // The toast appears once the snap is downloaded, as its save begins.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SnapsActivity.this,"Saved in PhotoSaver folder!",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });


        } else {
            // Without permission nothing is fetched and the buttons stay, so the user can tap again.
            marshMallowPermissions.requestPermissionForExternalStorage();
            return;
        }
        fabDL.setVisibility(View.GONE);
        fabOK.setVisibility(View.VISIBLE);
    }
}
