/*
 * Shows search results from an ArrayList of PostDetail, using the same row layout as the
 * cursor-based pager adapter. The list sits in a static field that each constructor call replaces
 * and getPostDetails returns, so the class exposes whichever list the newest adapter was given.
 * onBindViewHolder reads the PostDetail at the bound position and fills the title, the upper-cased
 * category, the formatted date and the first word of the author. It loads the image from a saved
 * file or, on a fast connection, from the URL. Each holder reports clicks with its layout position
 * to the OnItemClickListener.
 */
package com.jalvovik.apartment.adapters;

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
import com.jalvovik.apartment.utils.PostDetail;
import com.jalvovik.apartment.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchArrayListAdapter extends RecyclerView.Adapter<SearchArrayListAdapter.ArrayListSearchRowHolder> {

    private static final String TAG = "SearchArrayListAdapter";
    private final LayoutInflater layoutInflater;
    /**
     * Static and shared by every instance, so building a second adapter also changes the data the
     * first one binds and counts.
     */
    static ArrayList<PostDetail> postDetails;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    View v;
    ArrayListSearchRowHolder viewHolder;

    public SearchArrayListAdapter(Context context, ArrayList<PostDetail> postDetails) {
        // Stores the caller's list reference itself, so later changes the caller makes to that
        // list appear here after a notify call.
        SearchArrayListAdapter.postDetails = postDetails;
        this.layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // Fresco is initialised here so that it is ready before rows using the shared layout are
        // inflated.
        Fresco.initialize(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    @Override
    public ArrayListSearchRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the cursor adapter, but this holder treats the image as a
        // plain ImageView.
        v = layoutInflater.inflate(R.layout.fragment_pager_view_adapter, parent, false);
        return new ArrayListSearchRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ArrayListSearchRowHolder holder, int position) {
        // Overwritten on every bind, so it only refers to the current holder during this call.
        viewHolder = holder;


        String imgURL, category, title, authorName, author;
        String arrDate;
        SimpleDateFormat formatter;
        Date date = null;
        Uri imageUri;

        Typeface Roboto_Light = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");

        // The position must be within the bounds of postDetails, which getItemCount guarantees
        // while the list is not changed without a notify call.
        title = postDetails.get(position).getTitle();
        category = postDetails.get(position).getCat_name();
        arrDate = postDetails.get(position).getDate();
        imgURL = postDetails.get(position).getImage_url();
        authorName = postDetails.get(position).getAuthor_name();

        // The first word of the author name is kept, and the category is upper-cased before its
        // null check below.
        author = authorName.split(" ")[0].trim();
        category = category.toUpperCase();

        // A date that does not match this pattern leaves date null, and the date view keeps its
        // previous text.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(arrDate);

            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null fields leave the matching view as it was rather than clearing it.
        if (title != null) {
            viewHolder.tvTitle.setText(title);
            viewHolder.tvTitle.setTypeface(Roboto_Medium);
        }
        if (category != null) {
            viewHolder.tvCategory.setText(category);
        }

        if (date != null) {
            viewHolder.tvDate.setText(Utility.setDateString(date));
            viewHolder.tvDate.setTypeface(Roboto_Light);
        }
        if (author != null) {
            viewHolder.tvAuthor.setTypeface(Roboto_Light);
            viewHolder.tvAuthor.setText(author);
        }

        // A recycled row first drops the picture and grey background of the row it showed before.
        viewHolder.ivImage.setImageURI((Uri) null);
        viewHolder.ivImage.setBackgroundColor(Color.TRANSPARENT);
        if (imgURL != null) {
            // URLs of five characters or fewer get no image and keep the transparent background
            // set above.
            if (imgURL.length() > 5) {
                // cached file name is derived from the URL with slashes replaced
                String ImgName = "img" + imgURL.replace('/', 'a');
                Log.d(TAG, "ImgName" + ImgName);
                // A file saved earlier under the derived name is preferred over the network.
                if (Utility.isfileExist(mContext, ImgName)) {
                    try {
                        File ImgFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + ImgName);
                        if (ImgFile.exists()) {
                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                        }
                        imageUri = Uri.fromFile(ImgFile);
                        viewHolder.ivImage.setImageURI(imageUri);
                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");

                } else {
                    // The remote image is requested only when Utility.isFastInternet reports true;
                    // otherwise the image stays empty.
                    Boolean networkConnected = Utility.isFastInternet(mContext);
                    if (networkConnected) {
                        imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        Utility.callFresco(imageUri, mContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        } else {
            // The grey placeholder is used only when the URL is null.
            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return postDetails != null ? postDetails.size() : 0;
    }

    /**
     * Returns the shared static list, the one from the most recently constructed adapter.
     */
    public static ArrayList<PostDetail> getPostDetails() {
        return postDetails;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Not static, so each holder's click handler can read the outer adapter's onItemClickListener
     * at the moment of the click.
     */
    public class ArrayListSearchRowHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvCategory;
        TextView tvDate;
        TextView tvAuthor;
        ImageView ivImage;

        public ArrayListSearchRowHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            // itemView is the view passed to super, so this is the same lookup as the lines above.
            tvAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);

            // Each holder installs its own listener once, and that listener is reused when the
            // holder is bound to other positions.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickListener != null) {
                        // getLayoutPosition gives the row's position in the current layout when it
                        // is tapped, not the position it was first bound at.
                        onItemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
