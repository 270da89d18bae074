/*
 * Shows Vimeo search in a WebView and downloads the video on the page being viewed. onPageFinished
 * keeps the last URL in the static download_url and shows the fab when the text after "com/" is
 * all digits and longer than two characters. A tap hides the fab and, on a new thread, fetches the
 * player page for that id with Jsoup, reads the config JSON from its inline scripts, takes the
 * first progressive file URL and enqueues it with DownloadManager into VideoDownloaderDir. The
 * file name carries the "Time :" marker that Downloads splits on. A broadcast receiver registered
 * with each view posts a notification once the finished download's id leaves list.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.ProgressView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FirstFragment extends Fragment {
    /**
     * Static and public. onActivityCreated and onSaveInstanceState use it to move the page history
     * through the bundle.
     */
    public static WebView mWebView;
    ImageView fab;
    /**
     * Written on the UI thread by onPageFinished and read by the download thread.
     */
    static String download_url;
    String videoId,urlStart;

    private DownloadManager downloadManager;
    private long refid;
    Bundle statesave;
    BroadcastReceiver onComplete = null;
    /**
     * Ids of enqueued downloads. It is cleared before each enqueue, so it holds at most the latest
     * id.
     */
    ArrayList<Long> list = new ArrayList<>();
    Document doc;
    ArrayList<String> arraystring;
    StringBuilder builder;
    String[] downloadUrlParts;
    String[] strjson;
    AdView mAdView;
    ProgressView circularProgressBar;





    /**
     * The page first loaded into the WebView.
     */
    static String url = "https://vimeo.com/search?q=videos";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //restore the state of WebView here
        mWebView.restoreState(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //save the state of WebView here
        mWebView.saveState(savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onPause() {
        super.onPause();


    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored( savedInstanceState);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_first, container, false);

        circularProgressBar = v.findViewById(R.id.circular_progress);



         arraystring =  new ArrayList<>();



        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);



        mAdView = v.findViewById(R.id.adView);
        //test mode
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);


        mWebView= v.findViewById(R.id.webView1);
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);

        //Download option for single video
        fab =  v.findViewById(R.id.fab);
        if (fab!=null){
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Hiding the button stops a second tap while the thread runs. Only the
                    // IOException branch shows it again.
                    fab.setVisibility(View.GONE);
                    new Thread(new Runnable() {
                        @Override



                        public void run() {


                             // A fresh builder on each tap, so the toast shows only this attempt's
                             // error.
                             builder = new StringBuilder();
                            try {
                                if(download_url!=null) {
                                    // download_url holds the last page finished in the WebView;
                                    // when it is null, downloadUrlParts keeps the value from the
                                    // previous click.
                                    downloadUrlParts = download_url.split("com/");
                                }
                                String url = "https://player.vimeo.com/video/" +downloadUrlParts[1];
                                // A blocking network fetch. Android refuses network calls on the
                                // main thread, which is why this work runs in its own Thread.
                                doc = Jsoup.connect(url).get();
                                Elements ele = doc.getElementsByTag("script");

                                // Cleared so that the indexes below refer only to this page's
                                // scripts.
                                arraystring.clear();

                                // Scripts loaded by src have no data nodes, so arraystring holds
                                // only inline script bodies, in document order.
                                for (Element el : ele) {
                                    for (DataNode node : el.dataNodes()) {
                                        arraystring.add(node.getWholeData());
                                        System.out.println(node.getWholeData());
                                    }
                                    System.out.println("-------------------");
                                }


                                 // Index 1 is the second inline script body across the whole page,
                                 // not the second script tag.
                                 String scriptData = arraystring.get(1);
                                 Log.e("currentsting","currentsting"+scriptData);

                                // the player config JSON follows "var a=" in the second script
                                strjson = scriptData.split("var\\sa=");

                                Log.e("strjson","strjson"+strjson[1]);

                                JSONObject configObject = new JSONObject(strjson[1]);
                                // The file URL is read from the path
                                // request.files.progressive[0].url in the config object.
                                JSONObject requestObject = configObject.getJSONObject("request");
                                JSONObject filesObject = requestObject.getJSONObject("files");
                                JSONArray progressiveArray = filesObject.optJSONArray("progressive");
                                JSONObject firstFileObject = progressiveArray.getJSONObject(0);
                                String url_mp4 = firstFileObject.optString("url");


                                Uri uri = Uri.parse(url_mp4);
                                // date and current_time both format the current moment as
                                // dd-MM-yy, so the name reads "VDOdd-MM-yy..Current Time :
                                // dd-MM-yy.mp4" with the same date twice.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
                                Calendar cal = Calendar.getInstance();
                                String date = dateFormat.format(new Date());
                                String current_time = "Current Time : " + dateFormat.format(cal.getTime());

                                list.clear();
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                // Either Wi-Fi or mobile data may be used, but not while roaming.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setAllowedOverRoaming(false);
                                request.setTitle("Downloading");
                                request.setDescription("vimeo video is Downloading");
                                request.setVisibleInDownloadsUi(true);
                                // The public directory type is placed under the external storage
                                // root, so the file lands in the folder that Downloads scans.
                                request.setDestinationInExternalPublicDir("VideoDownloaderDir", "VDO" + date + ".." + current_time + ".mp4");
                                // enqueue returns the id that the receiver later gets back as
                                // EXTRA_DOWNLOAD_ID.
                                refid = downloadManager.enqueue(request);
                                Log.e("OUT", "" + refid);
                                list.add(refid);


                            } catch (IOException e) {
                                builder.append("Error : ").append(e.getMessage()).append("\n");
                                // shows the error and brings the button back for another try
                                fab.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(fab.getContext(), builder, Toast.LENGTH_SHORT).show();
                                        fab.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (JSONException e) {
                                // JSON failures are only printed, so the fab stays hidden until
                                // the next qualifying page load shows it.
                                e.printStackTrace();
                            }


                        }

                    }).start();


                }
            });


        }

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, final String url) {
                Log.e("onPageFinished","onPageFinished"+url);
                download_url = url;
                String[] urlParts = url.split("com/");
                try {
                    videoId = urlParts[1];
                    urlStart= urlParts[0];
                    if (videoId.matches("[0-9]+")&& videoId.length()>2){
                        fab.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){

                }


                // Runs for every finished page, whether or not it is a video.
                circularProgressBar.stop();
            }

        });


        // A view made again replaces the receiver of the one before, so only one stays registered.
        if (onComplete != null) getContext().unregisterReceiver(onComplete);
        // Reacts to completion broadcasts from any download on the system, not only the ones
        // enqueued here.
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to -1 when the intent has no id, and no enqueued id has that value.
                long refid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                Log.e("IN",""+refid);
                // refid is a primitive long, so Java picks remove(Object) with a boxed Long and
                // removes by value, not by index.
                list.remove(refid);
                if(list.isEmpty())
                {
                    Log.e("INSIDE",""+refid);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Vimeo Video")
                            .setContentText("All Download completed");
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // The fixed id 455 makes each new completion notice replace the previous
                        // one.
                        notificationManager.notify(455,builder.build());
                    }
                }
            }
        };
        // Registered on the fragment's context and removed in onDestroy or when the view is built
        // again.
        getContext().registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of Back is consumed, and only when the WebView has history to
                // return to.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                // Any other key event hides the fab. Returning false lets the activity handle it,
                // so Back leaves the page when there is no history.
                fab.setVisibility(View.GONE);
                return false;
            }
        });


        return v;



    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreateView so the context no longer holds it after the
        // fragment is destroyed.
        if (onComplete != null) getContext().unregisterReceiver(onComplete);


    }


}
