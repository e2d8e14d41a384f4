/*
 * Shows post rows from a database cursor in a RecyclerView. onCreateViewHolder inflates each row
 * and makes the adapter itself the click listener for it. onBindViewHolder reads the title,
 * category, posted date, image URL and author columns at the cursor's current position and fills
 * the CursorListRowHolder views. The image comes from a saved file in the app's files directory
 * named after the URL, or else from the remote URL when Utility.isFastInternet reports true. A
 * click is mapped back to a layout position and passed, with the Cursor that getItem returns for
 * it, to the OnItemClickListener.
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

public class PagerViewCursorAdapter extends RecyclerViewCursorAdapter<PagerViewCursorAdapter.CursorListRowHolder> implements View.OnClickListener {

    private static final String TAG = "PagerViewCursorAdapter";
    private final LayoutInflater layoutInflater;
    /**
     * Points at the holder bound most recently and is overwritten on every bind, so it is only
     * meaningful inside onBindViewHolder.
     */
    CursorListRowHolder viewHolder;
    private Context viewContext;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Keeps the row view inflated last; each onCreateViewHolder call replaces it.
     */
    private View view;

    public PagerViewCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.layoutInflater = LayoutInflater.from(context);
        this.viewContext = context;
        // Fresco must be initialised before any SimpleDraweeView is inflated, which is why this
        // runs here rather than in onCreateViewHolder.
        Fresco.initialize(context);
    }

    @SuppressLint("LongLogTag")
    @Override
    public CursorListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself once the holder
        // is returned.
        view = layoutInflater.inflate(R.layout.fragment_pager_view_adapter, parent, false);
        // All rows share this one listener, and onClick works out which row was tapped from the
        // view it receives.
        view.setOnClickListener(this);
        Log.d(TAG, "inside onCreateViewHolder");
        return new CursorListRowHolder(view);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(CursorListRowHolder holder, Cursor cursor) {
        viewHolder = holder;
        String imgURL, category, title, authorName, author;
        String DateStrings;
        SimpleDateFormat formatter;
        Date date = null;
        Uri imageUri;
        // The cursor has already been moved to the row being bound, so this position is used only
        // for logging.
        int position = cursor.getPosition();
        Log.d(TAG, "position holder = " + position);
        // Both typefaces are loaded from the assets again on every bind.
        Typeface Roboto_Light = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Medium.ttf");
        // The cursor must contain all five of these columns, and the values are read from the row
        // the cursor is on now.
        title = cursor.getString(cursor.getColumnIndex("TITLE"));
        category = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
        DateStrings = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));
        imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
        authorName = cursor.getString(cursor.getColumnIndex("AUTHOR"));

        // Only the first space-separated word of the author is shown, so "first second" becomes
        // "first".
        author = authorName.split(" ")[0].trim();

        Log.d("title = ", " " + title);
        // Only strings in this exact pattern parse. On a ParseException date stays null and the
        // date view is left as it was.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(DateStrings);

            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each null value leaves its view's current text and typeface unchanged instead of
        // clearing it.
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
            // A URL of five or fewer characters gets no image, and the background stays
            // transparent because of the reset above.
            if (imgURL.length() > 5) {
                // cached file name is derived from the URL with slashes replaced
                String ImgName = "img" + imgURL.replace('/', 'a');
                Log.d(TAG, "ImgName" + ImgName);
                // When Utility.isfileExist reports the derived name present, the image is read
                // from disk and the network is not used.
                if (Utility.isfileExist(viewContext, ImgName)) {
                    try {
                        // The path is the files directory plus the same derived name that was
                        // checked, so it points at the file isfileExist found.
                        File ImgFile = new File(viewContext.getFilesDir().getAbsolutePath() + "/" + ImgName);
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
                    // The remote URL is loaded only when isFastInternet is true. Otherwise the
                    // row shows no image.
                    Boolean networkConnected = Utility.isFastInternet(viewContext);
                    if (networkConnected) {
                        // The view loads the remote URI directly, and the same URI and raw URL are
                        // also handed to Utility.callFresco.
                        imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        Utility.callFresco(imageUri, viewContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        } else {
            // A null URL is the only case that gives the grey placeholder background.
            viewHolder.ivImage.setBackgroundColor(viewContext.getResources().getColor(R.color.Grey300));
        }
        Log.d(TAG, "inside onBindViewHolder");
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    @Override
    public void onClick(View v) {

        // With no listener registered, clicks are ignored.
        if (onItemClickListener != null) {
            // Relies on the row view's parent being the RecyclerView, as it is for rows this
            // adapter inflates once they are attached.
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int position = recyclerView.getChildLayoutPosition(v);
            // NO_POSITION means the view has no layout position, for example while it is being
            // removed, so no callback is made.
            if (position != RecyclerView.NO_POSITION) {
                Cursor cursor = getItem(position);
                onItemClickListener.onItemClicked(v, position, cursor);
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }


    public interface OnLoadMoreListener {

    }

    /**
     * Receives the tapped row view, its layout position and the Cursor returned by getItem for
     * that position.
     */
    public interface OnItemClickListener {

        void onItemClicked(View view, int position, Cursor cursor);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binds reuse them without
     * calling findViewById.
     */
    public static class CursorListRowHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvAuthor;
        TextView tvCategory;
        SimpleDraweeView ivImage;

        public CursorListRowHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            ivImage = (SimpleDraweeView) view.findViewById(R.id.ivImage);

        }
    }
}
