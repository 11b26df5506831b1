/*
 * Lets the user paste a media link and choose a format to save. The download button checks that
 * the field is not empty and that a network is connected. addDown then builds a request URL from
 * the "serverUrl" preference or a default with the link appended, and sends it through Volley.
 * parseJsonData turns the JSON reply into an action sheet of formats. Picking one shows an
 * interstitial if it has loaded and calls startdownload, which queues the file with
 * DownloadManager. A receiver registered in onCreate and removed in onDestroy shows a toast with
 * each completed download's status. The "tag" extra from the home screen sets the title and icon.
 */
package com.norsavo.isavedl;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aromajoin.actionsheet.ActionSheet;
import com.aromajoin.actionsheet.OnActionListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;
    Button btnActionsheet;
    EditText textfiled;
    DownloadManager dm;
    /**
     * Holds the id of the latest enqueue and is overwritten by each download. The receiver uses
     * the id carried by the broadcast, not this field.
     */
    Long queueId;
    Menu item;
    Button btnDownload,btnShowDownload;
    /**
     * Replaced by addDown before every request.
     */
    String url = "https://www.saveitoffline.com/process/?url=https://www.youtube.com/watch?v=RShCk-a64ho&type=json";
    ImageView imgicon;
    String [] uurls;
    ProgressDialog dialog;
    /**
     * Kept so onDestroy unregisters the same instance that onCreate registered.
     */
    BroadcastReceiver receiver;

    @Override
    public void onClick(View v) {
        // Only btnDownload is handled here; a click from any other view does nothing.
        if(v == btnDownload){
            textfiled =(EditText) findViewById(R.id.textfiled);
            // isEmpty tests only the length, so text made only of spaces passes this check.
            if(textfiled.getText().toString().isEmpty()){
                Toast.makeText(MainActivity.this,"خطأ- يجب ادخال الرابط",Toast.LENGTH_SHORT).show();
            }else{
                if(isConnectingToInternet()){
                    addDown(textfiled.getText());
                }else {
                    Toast.makeText(MainActivity.this,"يرجى الاتصال بالانترنت!",Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * ACTION_VIEW_DOWNLOADS opens the system list of downloads.
     */
    public void showDownload(View view){
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }

    /**
     * Queues the URL with the system DownloadManager and keeps its id, which the completion
     * receiver uses to look up the status. The file is saved under the given name in the public
     * Downloads folder.
     */
    public void startdownload(String URL,String name) {
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        // enqueue returns at once with an id, and the transfer runs in the system download
        // service.
        this.queueId = dm.enqueue(request);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The ad is loaded at creation so it may be ready by the time a format is picked. Its
        // isLoaded state is checked before it is shown.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        imgicon = (ImageView)findViewById(R.id.img_icon);

        // When the extra is absent, tag is 0. Since 0 matches none of the branches below, the
        // layout's default title and icon stay.
        int tag = getIntent().getIntExtra("tag",0);
        Log.e("tag", "tag = "+tag);
        if (tag == 1){
            setTitle("تنزيل من انستجرام");
            imgicon.setImageDrawable(getResources().getDrawable(R.drawable.ic_instagram));
        }

        if (tag == 2 )
        {
            setTitle("تنزيل من يوتيوب");
            imgicon.setImageDrawable(getResources().getDrawable(R.drawable.ic_youtube));

        }

        if (tag == 3 )
        {
            setTitle("تنزيل من فيسبوك");

            imgicon.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook));
        }

        if (tag == 4 )
        {
            setTitle("تنزيل من تويتر");


            imgicon.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter));
        }


        if (tag == 5 )
        {
            setTitle("تنزيل من Vimeo");


            imgicon.setImageDrawable(getResources().getDrawable(R.drawable.vimeo));
        }
        // The receiver looks up the download that the broadcast names, so each completion reports
        // the status of the download that finished.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                    DownloadManager.Query req_query = new DownloadManager.Query();
                    // When the broadcast carries no id, -1 is used. The query then matches no row,
                    // moveToFirst returns false, and no toast is shown.
                    req_query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                    dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = dm.query(req_query);
                    // A row has one status and these constants are distinct, so at most one toast
                    // appears. A pending status matches none of them.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Toast.makeText(getApplicationContext(), "تم التنزيل والحفظ في  التنزيلات " , Toast.LENGTH_SHORT).show();

                        }
                        if (DownloadManager.STATUS_RUNNING == c.getInt(columnIndex)) {
                            Toast.makeText(getApplicationContext(), "تم بدء التنزيل  " , Toast.LENGTH_SHORT).show();

                        }
                        if (DownloadManager.STATUS_PAUSED == c.getInt(columnIndex)) {
                            Toast.makeText(getApplicationContext(), "تم ايقاف التنزيل  " , Toast.LENGTH_SHORT).show();

                        }
                        if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                            Toast.makeText(getApplicationContext(), "فشل  التنزيل  " , Toast.LENGTH_SHORT).show();

                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    c.close();

                }
            }
        };
        // Registered on every onCreate and unregistered in onDestroy.
        registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The field is assigned from the local variable so onDestroy can unregister this receiver.
        this.receiver = receiver;

        btnShowDownload = (Button)findViewById(R.id.btnShowDownload);
        btnShowDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownload(v);
                Log.e("dd", "dd");
            }
        });
        btnDownload = (Button)findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(this);
        btnDownload.setText("تنزيل");
    }


    /**
     * Queues a fixed link with no destination set, so DownloadManager chooses where the file goes.
     * It also overwrites queueId.
     */
    public void Download_Click(View v) {
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://www.saveitoffline.com/get/?i=vNA0LWhHhRzFVpLb4JDlrlWaZxGYsdN8&u=pVYfOHc23tvz8m0EIOLgWq3BW2oDUwBW");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        queueId = dm.enqueue(request);

    }


    /**
     * Expects an object with a "title" string and a "urls" array whose entries each have "label"
     * and "id". A missing key throws JSONException, which shows an error toast and no sheet. The
     * dialog from addDown is dismissed on both paths, so addDown must run first.
     */
    void parseJsonData(String js) {
        View view2 = findViewById(R.id.view2);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            JSONObject object = new JSONObject(js);
            JSONArray urlsArray = object.getJSONArray("urls");
            String  titleVideo = object.getString("title");
            ArrayList<String> al = new ArrayList<String>();
            final ArrayList<String> labels = new ArrayList<String>();

            final ActionSheet actionSheet = new ActionSheet(this);

            for (int i = 0; i < urlsArray.length(); i++) {
                // getString on an object entry returns its JSON text, which is then parsed again.
                // An entry stored as a JSON string is parsed the same way.
                JSONObject objectUrls = new JSONObject(urlsArray.getString(i));
                final String label = objectUrls.getString("label");
                final String url = objectUrls.getString("id");
                // The title and source view are set again on every pass with the same values. With
                // an empty array they are never set, but the sheet still opens with only the
                // cancel action.
                actionSheet.setTitle(titleVideo+"\nاختر صيغة وجودة التنزيل :");

                actionSheet.setSourceView(view2);

                // WebM and silent streams are not offered
                if(label.contains("webm") || label.contains("no sound")){

                }else{
                    actionSheet.addAction(label, ActionSheet.Style.DEFAULT, new OnActionListener() {
                        @Override
                        public void onSelected(ActionSheet actionSheet, String title) {
                            // A download still starts when the ad has not loaded.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                            // The file extension is picked from the label by substring. A label
                            // such as "HD mp4" matches one branch, and a label with none of these
                            // tokens starts no download.
                            // A quality tag alone stands for mp4; beside another format token,
                            // that token decides.
                            if(label.contains("mp4") || (label.contains("HD") || label.contains("SD")) && !label.matches(".*(m4a|mp3|3gp).*")){
                                startdownload(url,titleVideo+".mp4");
                            }
                            // The checks are separate ifs, so one label can start several
                            // downloads. For example, "mp4 m4a" matches the mp4 test through
                            // contains("mp4") and also this test, which queues two files.
                            if(label.contains("m4a")){
                                startdownload(url,titleVideo+".m4a");
                            }
                            if(label.contains("mp3")){
                                startdownload(url,titleVideo+".mp3");
                            }
                            if(label.contains("3gp")){
                                startdownload(url,titleVideo+".3gp");
                            }
                            actionSheet.dismiss();
                        }
                    });
                    labels.add(label);
                    al.add(objectUrls.getString("label"));
                }
            }

            // Added after the loop, so cancel is always the last entry.
            actionSheet.addAction("الغاء الامر", ActionSheet.Style.DESTRUCTIVE, new OnActionListener() {
                @Override
                public void onSelected(ActionSheet actionSheet, String title) {
                    actionSheet.dismiss();
                }
            });
            actionSheet.show();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"هنالك خطا .. حاول لاحقاً",Toast.LENGTH_SHORT).show();
        }
        // Runs after both the success path and the JSON-failure path.
        dialog.dismiss();
    }


    public void onItemClick(int itemPosition) {
        Toast.makeText(MainActivity.this, "Item " + itemPosition + " Clicked", Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns the last 11 characters, whatever the URL looks like. A 40-character string gives
     * indices 29 to 39. A string shorter than 11 throws StringIndexOutOfBoundsException.
     */
    public static String getVideoId(String url) {
        return  url.substring(url.length() - 11);
    }


    public void addDown(Editable link) {
        dialog = new ProgressDialog(MainActivity.this);
        dialog.setMessage("يتم تحميل البيانات ...");
        dialog.show();
        // The link text is appended without encoding, so any '&' in it starts a new query
        // parameter of the outer URL.
        url = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("serverUrl", "https://www.saveitoffline.com")
                + "/process/?url=" + link + "&type=json";
        // This two-argument constructor sends a GET request. Volley delivers both listeners on the
        // main thread, which lets parseJsonData touch views.
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"هنالك خطا .. حاول لاحقاً",Toast.LENGTH_SHORT).show();
                // Only the error path dismisses the dialog here; on success parseJsonData
                // dismisses it.
                dialog.dismiss();

            }
        });
        // Each call creates its own queue with its own threads.
        RequestQueue rQueue = Volley.newRequestQueue(MainActivity.this);
        // Its threads stop once its request has finished.
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                // Runs after success and after error alike.
                rQueue.stop();
            }
        });
        rQueue.add(sRequest);

    }
    /**
     * Blocks the calling thread until the whole body has been written to the named file, replacing
     * any existing file.
     */
    public static void saveFileFromUrlWithCommonsIO(String fileName, String fileUrl) throws MalformedURLException, IOException {
        FileUtils.copyURLToFile(new URL(fileUrl), new File(fileName));
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }



    @Override
    protected void onDestroy() {
        // Removes the receiver that onCreate registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
