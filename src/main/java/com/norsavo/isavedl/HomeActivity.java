/*
 * Runs the home screen: it starts OneSignal and a banner ad, sends its buttons to a file viewer or
 * to the download screen, and decides whether the download section is shown. That decision is kept
 * in the "setup" preference. When the preference is already true, the section appears at once.
 * Otherwise checkAl sends a HEAD request to a status URL from preferences on a worker thread, then
 * stores the outcome and shows or hides the section on the UI thread. Each of the five download
 * buttons opens MainActivity with a tag from 1 to 5. The dialog field is shared by checkAl's
 * worker, its UI callback and onDestroy.
 */
package com.norsavo.isavedl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HomeActivity extends AppCompatActivity {
    /**
     * Created by checkAl and stays null until the first check. It is dismissed by the check's
     * result path, its IOException path or onDestroy.
     */
    ProgressDialog dialog;
    private AdView mAdView;
    Button gobox,godrbox;
    ConstraintLayout viewdown;
    /**
     * Mirrors the "setup" preference. It becomes true once a status check returns a code below
     * 400, and later launches then skip the check.
     */
    Boolean setup = false;
    public static HomeActivity newInstance() {

        return new HomeActivity();
    }

    Button goDown,goDown2,goDown3,goDown4,goDown5;

    /**
     * The request goes out with the default GET method. getResponseCode sends it and blocks until
     * the status line arrives, throwing IOException when the connection fails.
     */
    public static int getHTTPResponseStatusCode(String urlString) throws IOException
    {
        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        return huc.getResponseCode();
    }
    /**
     * The "\\A" delimiter matches only at the start of input, so the first token is the whole
     * body. An empty body returns null. The finally block disconnects even when reading throws.
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = urlConnection.getInputStream();
            Scanner scanner = new Scanner(in);
            scanner.useDelimiter("\\A");

            boolean hasInput = scanner.hasNext();
            if (hasInput) {
                return scanner.next();
            } else {
                return null;
            }
        } finally {
            urlConnection.disconnect();
        }
    }


    /**
     * MainActivity reads "tag" with a default of 0. Values 1 to 5 pick its title and icon, and any
     * other value leaves the layout defaults.
     */
    public void goDownload(int tag){
        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
        intent.putExtra("tag", tag);

        startActivity(intent);

    }

    // Sends a HEAD request to the given URL and shows the download section only if it answers without an error status.
    public void checkAl(String statusUrl){
        // The HEAD request below runs on a worker thread, so the UI thread stays free; this policy
        // lets network access run on the calling thread as well without StrictMode stopping
        // it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Stored in the field so the worker's callbacks and onDestroy can dismiss the same dialog.
        dialog = new ProgressDialog(HomeActivity.this);
        dialog.setMessage("يرجى الانتظار ...");
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HEAD fetches only the status and headers, with no body. respCode is
                    // effectively final, so the UI Runnable below can capture it.
                    HttpURLConnection huc = (HttpURLConnection)  new URL(statusUrl).openConnection();
                    huc.setRequestMethod("HEAD");
                    huc.connect();
                    int respCode = huc.getResponseCode();
                    huc.disconnect();
                    // Views may only be changed on the UI thread, so the preference write and the
                    // visibility change are posted here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any code of 400 or more counts as failure. For example, 404 or 500
                            // hides the section, while 200 or 204 shows it.
                            if(respCode >= HttpURLConnection.HTTP_BAD_REQUEST ) {
                                dialog.dismiss();

                                setup = false;
                                // Writing false means the next onCreate runs the check again.
                                SharedPreferences sharedpreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putBoolean("setup",setup);
                                // commit writes synchronously on the UI thread and returns whether
                                // the write succeeded.
                                editor.commit();
                                viewdown = findViewById(R.id.viewDown);
                                viewdown.setVisibility(View.GONE);
                                // Only the last setVisibility call counts, so the section ends up
                                // INVISIBLE and still takes its space in the layout.
                                viewdown.setVisibility(View.INVISIBLE);
                                System.out.println(statusUrl+" is a broken link");

                            } else {
                                dialog.dismiss();
                                setup = true;
                                SharedPreferences sharedpreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putBoolean("setup",setup);
                                // Once true is stored, later onCreate calls show the section
                                // without another request.
                                editor.commit();
                                viewdown = findViewById(R.id.viewDown);
                                viewdown.setVisibility(View.GONE);
                                // The last call wins here too, so the section ends up VISIBLE.
                                viewdown.setVisibility(View.VISIBLE);
                                System.out.println(statusUrl+" is a valid link");
                            }
                            Log.e("sss", "success = "+respCode);
                            viewdown = findViewById(R.id.viewDown);
                            // Invalidating the content root asks for a redraw after the visibility
                            // change.
                            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                            rootView.invalidate();
                        }
                    });
                } catch (IOException e) {
                    // On a connection failure only the dialog is dismissed. The setup field and
                    // the preference stay unchanged, and the section stays INVISIBLE as onCreate
                    // left it.
                    Log.e("err", "errcheck");
                    dialog.dismiss();
                }
            }
        }).start();
    }

    // A check that answers after the screen is gone finds its dialog already closed.
    @Override
    protected void onDestroy() {
        // The dialog is null when the setup preference was already true and checkAl never ran.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        // Notifications are shown as system notifications even while the app is in the foreground.
        // Turning notifications off unsubscribes the device.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();


        // The banner is held in a local variable, so the mAdView field is not assigned.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);



        gobox = (Button) findViewById(R.id.goBox);
        gobox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two file-viewer buttons differ only in the "t" extra: 2 here and 1 below.
                Intent in = new Intent(HomeActivity.this,FileViewer.class);
                in.putExtra("t",2);
                startActivity(in);

            }
        });

        godrbox = (Button) findViewById(R.id.godBox);
        godrbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeActivity.this,FileViewer.class);
                in.putExtra("t",1);
                startActivity(in);

            }
        });

        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The fallback URL is used only when the "statusUrl" key is absent.
        String statusUrl = sharedpreferences.getString("statusUrl", "http://app-status.example");

        // The default of false means a first launch always runs the status check.
        this.setup = sharedpreferences.getBoolean("setup",false);
        if (this.setup){

            viewdown = findViewById(R.id.viewDown);
            viewdown.setVisibility(View.VISIBLE);
        }else {
            // The section stays hidden while checkAl's request runs; its answer comes later on the
            // UI thread and shows the section when the status is valid.
            checkAl(statusUrl);
            viewdown = findViewById(R.id.viewDown);
            viewdown.setVisibility(View.INVISIBLE);
        }




        // The five buttons map in order to tags 1 to 5 through goDownload.
        goDown = (Button)findViewById(R.id.goDown);
        goDown2 = (Button)findViewById(R.id.goDown2);
        goDown3 = (Button)findViewById(R.id.goDown3);
        goDown4 = (Button)findViewById(R.id.goDown4);
        goDown5 = (Button)findViewById(R.id.goDown5);



        goDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownload((1));
            }
        });



        goDown2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownload(2);
            }
        });

        goDown3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownload(3);
            }
        });

        goDown4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownload(4);
            }
        });

        goDown5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownload(5);
            }
        });

    }




}
