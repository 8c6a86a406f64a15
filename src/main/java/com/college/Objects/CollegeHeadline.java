/*
 * A plain holder with public fields, filled from the attributes of one story element and passed on
 * unchanged by the headline cache; every field is text, the date included.
 */
package com.college.Objects;

/**
 * One story as read from the news feed, or a game's preview or recap. Every field starts as an
 * empty string, and the parser only fills those whose nodes or attributes it finds.
 */
public class CollegeHeadline {

    public String id = "";
    public String title = "";
    public String summary = "";
    public String content = "";
    public String date = "";

    public String sourceTitle = "";
    public String sourceAuthor = "";
    public String sourceUrl = "";
    public String imageUrl = "";
}
