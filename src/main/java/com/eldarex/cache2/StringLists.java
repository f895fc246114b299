/*
 * Holds four public static string lists that any code in the process can read or change; nothing
 * here fills or clears them.
 */
package com.eldarex.cache2;

import java.util.ArrayList;

public class StringLists {

    public static ArrayList<String> issueDates = new ArrayList<String>();
    public static ArrayList<String> issueStates = new ArrayList<String>();

    public static ArrayList<String> issueIds = new ArrayList<String>();
    public static ArrayList<String> decryptIssueIds = new ArrayList<String>();

}
