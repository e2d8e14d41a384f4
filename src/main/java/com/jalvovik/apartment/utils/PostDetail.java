/*
 * Immutable holder for one feed post: the constructor sets all eight fields and only getters
 * follow. DetailActivity copies them into its own fields when a post is opened from the search
 * list, and passes them to insertRssArticle if that post is then bookmarked.
 */
package com.jalvovik.apartment.utils;

/**
 * One post as read from the feed.
 */
public class PostDetail {

    /**
     * Feed post id, passed as the last argument of insertRssArticle when a search result is
     * bookmarked.
     */
    private final int post_id;
    private final String cat_name;
    private final String title;
    private final String date;
    private final String content;
    private final String image_url;
    private final String author_name;
    /**
     * The post's URL, which DetailActivity uses as the key for all its database lookups.
     */
    private final String posturl;

    public PostDetail(int post_id, String cat_name, String title, String date, String content,
                      String image_url, String author_name, String posturl) {
        this.post_id = post_id;
        this.cat_name = cat_name;
        this.title = title;
        this.date = date;
        this.content = content;
        this.image_url = image_url;
        this.author_name = author_name;
        this.posturl = posturl;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getPosturl() {
        return posturl;
    }
}
