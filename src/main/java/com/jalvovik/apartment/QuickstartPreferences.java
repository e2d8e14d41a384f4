package com.jalvovik.apartment;

/**
 * Action names for local broadcasts. MainActivity rebuilds its tabs on NEW_NO_OF_CATEGORIES, and a
 * stored post is announced with NEW_POST_MESSAGE.
 */
public class QuickstartPreferences {

    public static final String NEW_NO_OF_CATEGORIES = "newNoOfCategories";
    public static final String NEW_POST_MESSAGE = "newPostMessage";

}
