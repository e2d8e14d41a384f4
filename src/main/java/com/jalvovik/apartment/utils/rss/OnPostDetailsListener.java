/*
 * Callback for the feed search: it receives either the parsed posts or an error message.
 */
package com.jalvovik.apartment.utils.rss;

import com.jalvovik.apartment.utils.PostDetail;

import java.util.ArrayList;

public interface OnPostDetailsListener {

    void onPostDetailsCompleted(ArrayList<PostDetail> posts);
    void onPostDetailsError(String error);
}
