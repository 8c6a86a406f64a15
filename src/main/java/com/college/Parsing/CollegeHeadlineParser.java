/*
 * Builds a feed URL by replacing placeholders in a template, then reads it through SmartConnection
 * and hands the stream to the SmartDomParser base. The parseDocument override appends one headline
 * per story to mCollegeHeadlines. Results travel through that field, so one instance must not run
 * two fetches at once; the caches create a new parser for each fetch.
 */
package com.college.Parsing;

import static com.college.Globals.Globals.NEWS_URL;
import static com.college.Globals.Globals.PREVIEW_RECAP_URL;

import com.SmartConnection.SmartConnection;
import com.SmartUtils.LogUtils;
import com.SmartUtils.SmartDomParser;
import com.college.Objects.CollegeHeadline;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches stories from the news feed and turns each story element into a CollegeHeadline: a page
 * of a conference's headlines, or a game's preview or recap. As in CollegeGameParser, every fetch
 * starts a new mCollegeHeadlines and returns null on any exception, and the connection is closed
 * in every case.
 */
public class CollegeHeadlineParser extends SmartDomParser {

    private static final String CLASS_TAG = "CollegeHeadlineParser";
    /**
     * Written by parseDocument and read back by fetchHeadlines, which passes it to the caller, so
     * a caller may hold a list that a later fetch on the same instance no longer touches.
     */
    private ArrayList<CollegeHeadline> mCollegeHeadlines = new ArrayList<CollegeHeadline>();

    /**
     * The conference's stories from offset on, a page at a time; offset is the number of stories
     * already held.
     */
    public ArrayList<CollegeHeadline> getCollegeHeadlines(int sportId, String conferenceId, int offset) {
        // Each placeholder is replaced literally. Offset 0 asks for the first page, and the cache
        // passes the count it holds for the next page. A null conferenceId makes replace throw
        // NullPointerException here, outside the try, so the exception reaches the caller instead
        // of a null result.
        String newsUrl = NEWS_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<OFF_SET>", String.valueOf(offset));
        return fetchHeadlines(newsUrl);
    }

    /**
     * The preview or recap story with that id, or null when it can't be had.
     */
    public CollegeHeadline getCollegePreviewRecap(int sportId, String previewId) {
        String previewUrl = PREVIEW_RECAP_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<PREVIEW_ID>", previewId);
        final ArrayList<CollegeHeadline> headlines = fetchHeadlines(previewUrl);
        // A failed fetch and a feed with no story both give null; when several stories come back,
        // only the first is used.
        if (headlines == null || headlines.isEmpty()) return null;
        return headlines.get(0);
    }

    private ArrayList<CollegeHeadline> fetchHeadlines(String url) {
        mCollegeHeadlines = new ArrayList<CollegeHeadline>();
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(url);
            // Any exception from the connection or the parse lands in the catch, and stories
            // already appended are dropped with the list.
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeHeadlines = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the stories of " + url, e);
        } finally {
            smartConnection.close();
        }
        return mCollegeHeadlines;
    }

    /**
     * Reads every story element in document order, one CollegeHeadline each.
     */
    @Override
    protected void parseDocument(Document document) {
        // getElementsByTagName finds story elements at any depth, in document order, so stories
        // nested inside other elements are read too.
        NodeList storyNodes = document.getElementsByTagName("story");
        for (int i = 0; i < storyNodes.getLength(); i++) {
            Node storyNode = storyNodes.item(i);
            CollegeHeadline headline = new CollegeHeadline();
            // Every value comes from an attribute of the story element, not from a child node;
            // SmartDomParserTest shows that a missing one reads as an empty string.
            headline.id = getAttribute(storyNode, "id");
            headline.title = getAttribute(storyNode, "title");
            headline.summary = getAttribute(storyNode, "summary");
            headline.content = getAttribute(storyNode, "content");
            headline.date = getAttribute(storyNode, "date");
            headline.sourceTitle = getAttribute(storyNode, "sourceTitle");
            headline.sourceAuthor = getAttribute(storyNode, "sourceAuthor");
            headline.sourceUrl = getAttribute(storyNode, "sourceUrl");
            headline.imageUrl = getAttribute(storyNode, "imageUrl");
            mCollegeHeadlines.add(headline);
        }
    }
}
