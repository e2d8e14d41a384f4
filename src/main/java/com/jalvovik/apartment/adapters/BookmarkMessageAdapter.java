/*
 * Binds a cursor of bookmarked posts to rows in a RecyclerView, built on
 * RecyclerViewCursorAdapter, which hands each bind the cursor moved to that row.
 * onCreateViewHolder inflates a row and registers the adapter itself as the row's click listener.
 * onBindViewHolder reads the TITLE, CATEGORY_NAME, POSTED_DATE, IMG_URL and AUTHOR columns into a
 * CursorListRowHolder. The image comes from a local file named after the URL when one exists, and
 * otherwise from the URL on a fast connection. onClick turns the clicked row into a layout
 * position and passes it, with getItem's cursor, to the registered OnItemClickListener.
 */
package com.jalvovik.apartment.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cursor-backed RecyclerView adapter for bookmarked posts.
 */
public class BookmarkMessageAdapter extends RecyclerViewCursorAdapter<BookmarkMessageAdapter.CursorListRowHolder> implements
        View.OnClickListener {

    /**
     * Only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View view;
    private static final String TAG = "BMA";
    private final LayoutInflater layoutInflater;
    /**
     * The holder of the latest bind, reassigned at the start of every onBindViewHolder call.
     */
    CursorListRowHolder viewHolder;
    private Context viewContext;
    private BookmarkMessageAdapter.OnItemClickListener onItemClickListener;

    public BookmarkMessageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        layoutInflater = LayoutInflater.from(context);
        viewContext = context;
        // Fresco is initialized each time an adapter is built, with the context passed in.
        Fresco.initialize(context);
    }

    @Override
    @SuppressLint("LongLogTag")
    public CursorListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.bookmarked_msg_adapter_view, parent,
                false);
        // One listener, this adapter, serves every row; which row was tapped is worked out in
        // onClick.
        view.setOnClickListener(this);
        Log.d(TAG, "inside onCreateViewHolder");
        return new CursorListRowHolder(view);
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(CursorListRowHolder cursorListRowHolder, Cursor cursor) {
        viewHolder = cursorListRowHolder;

        int position = cursor.getPosition();
        Log.d(TAG, "position holder = " + position);

        // Both typefaces are loaded from assets again on every bind.
        Typeface Roboto_Light = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Medium.ttf");

        String title = cursor.getString(cursor.getColumnIndex("TITLE"));
        String category = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
        String cursorDate = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));

        String imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
        String cursorAuthor = cursor.getString(cursor.getColumnIndex("AUTHOR"));
        // Only the text before the first space is shown, so "first last" becomes "first". A null
        // author stays null, and the author view is then left unchanged.
        String author = cursorAuthor != null ? cursorAuthor.split(" ")[0].trim() : null;

        Log.d("title = ", " " + title);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, date stays null and the date view is not updated.
        Date date = null;
        try {
            date = simpleDateFormat.parse(cursorDate);
            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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
            // A URL of 5 characters or fewer gets neither an image nor the grey background.
            if (imgURL.length() > 5) {
                // Cached image file name is derived from the URL
                String ImgName = "img" + imgURL.replace('/', 'a');
                // For example, "a/b/c.jpg" becomes "imgaabac.jpg". Only '/' is replaced; every
                // other character is kept.
                Log.d(TAG, "ImgName" + ImgName);

                if (Utility.isfileExist(viewContext, ImgName)) {
                    try {
                        // The cached file is looked up by that name in the app's internal files
                        // directory.
                        File ImgFile = new File(viewContext.getFilesDir().getAbsolutePath() + "/" + ImgName);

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
                    Boolean networkConnected = Utility.isFastInternet(viewContext);
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        Utility.callFresco(imageUri, viewContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        } else {
            // A null URL gets a grey background as a placeholder instead of an image.
            viewHolder.ivImage.setBackgroundColor(viewContext.getResources().getColor(R.color.Grey300));
        }
        Log.d(TAG, "inside onBindViewHolder");
    }


    public void setOnItemClickListener(BookmarkMessageAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(final View view) {
        if (onItemClickListener != null) {
            // The row's parent is the RecyclerView it was inflated into; its layout position is
            // the row's place in the list.
            final RecyclerView recyclerView = ( RecyclerView ) view.getParent();
            final int position = recyclerView.getChildLayoutPosition(view);
            Log.d(TAG, String.valueOf(position));
            // NO_POSITION means the view is no longer laid out at a position, so the click is
            // dropped.
            if (position != RecyclerView.NO_POSITION) {
                final Cursor cursor = getItem(position);
                onItemClickListener.onItemClicked(view, position ,cursor);
            }
        }
    }

    /**
     * Receives the clicked row view, its layout position and the cursor that getItem returns for
     * that position.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view, int position,Cursor cursor);
    }

    /**
     * Caches the row's title, date, author, category and image views, found once per inflated row.
     */
    public static class CursorListRowHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDesc, tvDate, tvAuthor, tvCategory;
        SimpleDraweeView ivImage;

        public CursorListRowHolder(View itemView) {
            super(itemView);

            tvTitle = ( TextView ) itemView.findViewById(R.id.tvTitle);
            tvDate = ( TextView ) itemView.findViewById(R.id.tvDate);
            tvAuthor = ( TextView ) itemView.findViewById(R.id.tvAuthor);
            tvCategory = ( TextView ) itemView.findViewById(R.id.tvCategory);
            ivImage = ( SimpleDraweeView ) itemView.findViewById(R.id.ivImage);
        }
    }
}
