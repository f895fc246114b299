package com.eldarex.cache2;

import java.util.ArrayList;

/**
 * Shared static lists held for the whole process; the class itself never fills or clears them.
 */
public class StringLists {

    public static ArrayList<String> fontNames = new ArrayList<String>();
    public static ArrayList<String> fontFiles = new ArrayList<String>();

    public static ArrayList<String> pageUrls = new ArrayList<String>();
    public static ArrayList<String> pageIds = new ArrayList<String>();

}
