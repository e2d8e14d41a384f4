/*
 * Binds a list of string maps, one map per post, to rows in a RecyclerView. Each map is read under
 * the keys "title", "content", "date" and "image_url". Each bind sets the title and a formatted
 * date, then loads the image. It uses a file in the app's storage named after the URL if that file
 * exists, or else the URL itself when the connection is fast, or else shows no image. A null URL
 * gives a grey background. getItemCount treats a null list as empty.
 */
package com.jalvovik.apartment.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PagerViewArrayListAdapter extends RecyclerView.Adapter< PagerViewArrayListAdapter.ArrayListRowHolder > {

    private static final String TAG = "PagerViewArrayListAdapter";
    private final LayoutInflater layoutInflater;
    /**
     * Only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View v;
    ArrayListRowHolder viewHolder;
    ArrayList< HashMap< String, String > > blogListItem;
    private Context mContext;

    public PagerViewArrayListAdapter(Context context, ArrayList< HashMap< String, String > > blogListItem) {
        this.blogListItem = blogListItem;
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // Fresco is initialized each time an adapter is built, with the context passed in.
        Fresco.initialize(mContext);
    }

    @Override
    public ArrayListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = layoutInflater.inflate(R.layout.fragment_pager_view_adapter, parent, false);
        ArrayListRowHolder arrayListRowHolder = new ArrayListRowHolder(v);
        return arrayListRowHolder;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(ArrayListRowHolder arrayListRowHolder, int position) {
        viewHolder = arrayListRowHolder;
        // Both typefaces are loaded from assets again on every bind.
        Typeface Roboto_Light =   Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium =   Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");

        // A key missing from the map yields null here.
        String title = blogListItem.get(position).get("title");
        String desc = blogListItem.get(position).get("content");
        String arrDate = blogListItem.get(position).get("date");

        String imgURL = blogListItem.get(position).get("image_url");
        Log.d(TAG, "title = " + title + " desc = " + desc + " arrDate = " +
                arrDate + " imgURL = " + imgURL);
        String description = desc.replaceAll("<img.+/(img)*>","");
        description.replaceAll("<[^>]*>", "");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, date stays null.
        Date date = null;
        try {
            date = simpleDateFormat.parse(arrDate);
            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tvTitle.setText(title);
        viewHolder.tvTitle.setTypeface(Roboto_Medium);
        // date may be null here after a failed parse; it is passed to Utility.setDateString as is.
        viewHolder.tvDate.setText(Utility.setDateString(date));
        viewHolder.tvDate.setTypeface(Roboto_Light);
        // A recycled row first drops the picture and grey background of the row it showed before.
        viewHolder.ivImage.setImageURI((Uri) null);
        // Clearing both first means a recycled row shows only this post's image state.
        viewHolder.ivImage.setBackgroundColor(Color.TRANSPARENT);
        if (imgURL != null) {
            // A URL of 5 characters or fewer gets neither an image nor the grey background.
            if (imgURL.length() > 5) {
                // Cached image file name is derived from the URL
                String ImgName = "img" + imgURL.replace('/', 'a');
                // For example, "a/b/c.jpg" becomes "imgaabac.jpg". Only '/' is replaced.
                Log.d(TAG, "ImgName" + ImgName);

                if (Utility.isfileExist(mContext, ImgName)) {
                    try {
                        // The cached file is looked up by that name in the app's internal files
                        // directory.
                        File ImgFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + ImgName);

                        if (ImgFile.exists()) {
                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                        }
                        Uri imageUri = Uri.fromFile(ImgFile);
                        viewHolder.ivImage.setImageURI(imageUri);

                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");
                } else {
                    // With no cached file and no fast connection, the row shows no image.
                    Boolean networkConnected = Utility.isFastInternet(mContext);
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        Utility.callFresco(imageUri, mContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        } else {
            // A null URL gets a grey background as a placeholder instead of an image.
            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind runs against it.
        return blogListItem != null ? blogListItem.size() : 0;
    }

    public class ArrayListRowHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDesc, tvDate;
        ImageView ivImage;

        /**
         * Looks up the title, date and image views once per inflated row.
         */
        public ArrayListRowHolder(View view) {
            super(view);
            tvTitle = ( TextView ) view.findViewById(R.id.tvTitle);
            tvDate = ( TextView ) view.findViewById(R.id.tvDate);
            ivImage = ( ImageView ) view.findViewById(R.id.ivImage);
        }


    }
}
