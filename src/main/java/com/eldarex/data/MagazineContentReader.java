/*
 * Reads an issue's stored JSON file and extracts the object found under the first array element's
 * "data" and then "content" keys. getPdfNames and countPdfs each reload that object through
 * loadContent and then read its "pdf" array. Results pass through the shared fields magazineJson
 * and jsonArray, which every call overwrites.
 */
package com.eldarex.data;

import android.content.Context;

import com.eldarex.cache.AppState;
import com.eldarex.cache.IssueManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineContentReader {
    public String rawJson;
    JSONArray jsonArray;
    Context context;
    private String dataKey = "data";
    private String contentKey = "content";
    private String pdfKey = "pdf";
    AppState storage = new AppState();
    JSONObject magazineJson = new JSONObject();
    /**
     * Static, so all instances share it and each load overwrites the last path.
     */
    private static String currentPath = "";
    IssueManager fileHelper = new IssueManager();
    public MagazineContentReader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the issue file does not exist, otherwise the object reached while
     * descending.
     */
    public JSONObject loadContent(String issueId) {
        // Example: issue "42" gives the issues directory string followed by "42/42.txt".
        currentPath = IssueManager.getIssuesDir(context) + issueId + "/" + issueId + ".txt";

        if (fileHelper.fileExists(currentPath))
        {
            rawJson = fileHelper.readFileText(currentPath);
            magazineJson = new JSONObject();
            try {
                jsonArray = new JSONArray(rawJson);
                // If any step of this chain throws, the object returned is the last one reached,
                // or an empty object when the file is not a JSON array.
                magazineJson = jsonArray.getJSONObject(0);
                magazineJson = magazineJson.getJSONObject(dataKey);
                magazineJson = magazineJson.getJSONObject(contentKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return magazineJson;
        }
        return null;
    }

    /**
     * Returns null when the issue file is absent, and an empty list when "pdf" is missing or not
     * an array; if reading an element throws, the names gathered before it are kept.
     */
    public List<String> getPdfNames(String issueId)
    {
        List<String> pdfs = new ArrayList<>();
        magazineJson = loadContent(issueId);
        // The "pdf" lookup runs on whatever object loadContent reached, so a file whose descent
        // stopped early yields an empty list unless that object has its own "pdf" array.
        if(magazineJson != null) {
            try {
                jsonArray = magazineJson.getJSONArray(pdfKey);
                for (int i = 0; i < jsonArray.length(); i++) {
                    pdfs.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return pdfs;
        }

        return null;
    }

    /**
     * Returns the length of the "pdf" array, 0 when there is none, or -1 when the issue file is
     * absent.
     */
    public int countPdfs(String issueId)
    {
        magazineJson = loadContent(issueId);

        if(magazineJson != null) {
            try {
                jsonArray = magazineJson.getJSONArray(pdfKey);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
            // Example: a "pdf" array ["a.pdf","b.pdf"] gives 2.
            return jsonArray.length();
        }
        return -1;
    }
}
