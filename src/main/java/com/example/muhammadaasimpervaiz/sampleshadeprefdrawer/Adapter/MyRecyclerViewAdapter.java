/*
 * Shows a scrolling list of video rows from three lists that share the same index: names in mData,
 * thumbnails in btmap and file paths in arylst. onBindViewHolder fills each row and attaches its
 * listeners. Tapping the name or the thumbnail puts that row's path into Player's static
 * url_for_play and starts the Player activity. A long press on the name opens alertDialog, which
 * deletes the file at that path and notifies the RecyclerView. The row count comes only from
 * mData, so btmap and arylst must have at least as many entries.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.muhammadaasimpervaiz.sampleshadeprefdrawer.Downloads;
import com.example.muhammadaasimpervaiz.sampleshadeprefdrawer.Player;
import com.example.muhammadaasimpervaiz.sampleshadeprefdrawer.R;

import java.io.File;
import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Row labels; getItemCount and getItem both read this list.
     */
    public ArrayList<String> mData;

    public LayoutInflater mInflater;
    /**
     * Used to show toasts, build the dialog and start the Player activity.
     */
    Context contxt;
    /**
     * Thumbnails, read by the same position as mData.
     */
    ArrayList<Bitmap> btmap;
    MyRecyclerViewAdapter adptr;
    /**
     * File paths, indexed like mData; both the play listeners and the delete dialog look up the
     * row's path here.
     */
    public  ArrayList<String> arylst;


    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, ArrayList<String> data, ArrayList<Bitmap> btm,ArrayList<String> paths,MyRecyclerViewAdapter adapter) {
        this.mInflater = LayoutInflater.from(context);
        this.contxt=context;
        this.mData = data;
        this.btmap=btm;
        this.arylst=paths;
        this.adptr=adapter;
    }




    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent applies the row XML's layout params, and false lets RecyclerView
        // attach the view itself.
        View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the name and thumbnail to each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.myTextView.setText(mData.get(position));
        // If btmap has fewer entries than mData, this get throws IndexOutOfBoundsException for the
        // extra rows.
        holder.imgview.setImageBitmap(btmap.get(position));
        holder.imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(contxt, "Long Press To Delete Video", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(contxt, Player.class);
                // Player gets its source through this static field, so it has to be set before
                // startActivity runs.
                Player.url_for_play=arylst.get(position);
                contxt.startActivity(intent);
            }
        });
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(contxt, "Long Press To Delete Video", Toast.LENGTH_SHORT).show();
                Intent it = new Intent(contxt, Player.class);
                Player.url_for_play=arylst.get(position);
                contxt.startActivity(it);
            }
        });
        holder.myTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position captured when the row was bound is passed on and later picks the
                // path to delete.
                alertDialog(position);




                // Returning true consumes the long press, so the click listener does not also
                // open the player when the finger lifts.
                return true;
            }
        });

    }

    public void alertDialog(final  int pos) {

        AlertDialog.Builder builder;
        // The Material alert theme is only used on API 21 and higher; older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(contxt, android.R.style.Theme_Material_Dialog_Alert);
        } else {
             builder = new AlertDialog.Builder(contxt);}
            builder.setTitle("Delete Video")
             .setMessage("Are you sure you want to delete this video?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                { public void onClick(DialogInterface dialog, int which) {
                     // The dialog looks up the path only when "yes" is pressed, using the position
                     // given to alertDialog.
                     String Path = arylst.get(pos);
                    File fdelete = new File(Path);
                    // If the file is already missing, nothing happens and no toast is shown; only
                    // a failed delete gets the failure toast.
                    if (fdelete.exists()) {
                        if (fdelete.delete()) {
                            // The adapter is notified only after delete() returns true.
                            notifyItemRemoved(pos);
                            notifyItemRangeChanged(pos,arylst.size());
                            notifyDataSetChanged();
                            new Downloads().callingAdapter();
                            Toast.makeText(contxt, "Video Delected Successfully", Toast.LENGTH_SHORT).show();

                        } else { Toast.makeText(contxt, "video not Deleted :"  ,Toast.LENGTH_SHORT).show();}
                    } }})
             .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
             { public void onClick(DialogInterface dialog, int which) {
                 }
                   })
             .setIcon(android.R.drawable.ic_dialog_alert)
             .show();

    }
        // total number of rows
        @Override
        public int getItemCount() {
            // For example, three names give three rows, however long btmap or arylst are.
            return mData.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView myTextView;
            ImageView imgview;

            CheckBox chk_bx;

            ViewHolder(View itemView) {
                super(itemView);
                // Both ids come from the recyclerview_row layout inflated in onCreateViewHolder.
                myTextView = itemView.findViewById(R.id.tvVideoName);
                imgview = itemView.findViewById(R.id.imgview);
            }




        }


        // convenience method for getting data at click position
        String getItem(int id) {
            // Returns the row label at the given index and throws for an index outside mData.
            return mData.get(id);
        }




}
