/*
 * Lists the .mp4 files stored under VideoDownloaderDir on external storage, each with a small
 * thumbnail and a date label, in a vertical RecyclerView. onCreateView inflates the layout into
 * the static inf, keeps the activity in cntx_fd and loads a banner ad, then calls callingAdapter,
 * which reads inf and so must run after it. callingAdapter fills arylist through the recursive
 * findVideos, cuts each path after "Time :" for its label, builds a thumbnail per path, and hands
 * the label, thumbnail and path lists to MyRecyclerViewAdapter.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.muhammadaasimpervaiz.sampleshadeprefdrawer.Adapter.MyRecyclerViewAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import org.jcodec.common.model.Picture;

public class Downloads extends Fragment {
    ArrayList<Bitmap> ary_bitmap;
    Bitmap bmThumbnail;
    ImageView imgview;
    MyRecyclerViewAdapter adapter;

    AdView mAdView;

    /**
     * Static, so it is shared by every instance; callingAdapter looks up its views here.
     */
    static View inf;
    RecyclerView recyclerView;
    Picture  picture;



    /**
     * Set in onCreateView and passed to the adapter as its context.
     */
    public static Context cntx_fd;
    /**
     * Resolved once when the fragment is constructed: the external storage root plus
     * "VideoDownloaderDir", the folder FirstFragment downloads into.
     */
    File rootFile = new File(Environment.
            getExternalStorageDirectory() + "/" + "VideoDownloaderDir");
    ArrayList<String> arylist = new ArrayList<>();
    ArrayList<String> after_split_arylist = new ArrayList<>();
    String split_arylist[];



    int frameNumber = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inf = inflater.inflate(R.layout.downloads, container, false);
        cntx_fd = getActivity();


        mAdView = inf.findViewById(R.id.adView2);
        //test mode
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        callingAdapter();
        return inf;




    }
    @SuppressLint("LongLogTag")
    public void callingAdapter() {


        // A new list on each call, so thumbnails from a previous call are never reused.
        ary_bitmap = new ArrayList<Bitmap>();

        recyclerView = inf.findViewById(R.id.wb_view);

        mAdView = inf.findViewById(R.id.adView2);
        //test mode
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);


        // The fields arylist and after_split_arylist are cleared first, so a view made again does
        // not list each video twice. A path without the "Time :" marker is shown whole.
        arylist.clear();
        after_split_arylist.clear();
        try {
            findVideos(rootFile,arylist);
            // file names carry the download date after "Time :"
            for (int i = 0; i < arylist.size(); i++) {
                // A file saved as "VDOdd-MM-yy..Current Time : dd-MM-yy.mp4" splits into two
                // parts; the last is " dd-MM-yy.mp4", the date shown in the list.
                split_arylist = arylist.get(i).split("Time\\s:");
                after_split_arylist.add(split_arylist[split_arylist.length - 1]);
                System.out.println(after_split_arylist.get(i));
            }

        } catch (Exception e) {
            // Only the label loop can fail here, because findVideos catches its own exceptions;
            // any paths already found are still shown.
            Log.e("ErrorGettingRootAndArylist","ErrorGettingRootAndArylist");
        }

        // Runs over every collected path even if labelling stopped early. createVideoThumbnail
        // returns null for a file it cannot decode, and that null is still added, so the list
        // keeps one entry per path.
        for (int p = 0; p < arylist.size(); p++) {
            ary_bitmap.add(ThumbnailUtils.createVideoThumbnail(arylist.get(p), MediaStore.Images.Thumbnails.MICRO_KIND));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The lists are passed as they are, with no copies, so later clears in callingAdapter also
        // change what this adapter holds.
        adapter = new MyRecyclerViewAdapter(cntx_fd, after_split_arylist, ary_bitmap, arylist, adapter);

        recyclerView.setAdapter(adapter);



    }





    /**
     * Walks dir depth first and appends the absolute path of every file whose path contains ".mp4"
     * anywhere, including in a folder name, to the given list.
     */
    void findVideos(File dir,ArrayList<String> arylist) {


        try {

            // When the folder does not exist yet, listFiles returns null. The for-each loop then
            // throws, and the catch below shows the toast.
            File listFile[] = dir.listFiles();
            for (File file : listFile) {
                if (file.isDirectory()) {
                    findVideos(file, arylist);
                } else {
                    if (file.getAbsolutePath().contains(".mp4"))
                        arylist.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(),"No video file yet", Toast.LENGTH_SHORT).show();
        }
    }



}
