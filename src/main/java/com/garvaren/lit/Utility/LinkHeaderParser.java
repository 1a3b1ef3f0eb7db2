/*
 * Splits an HTTP Link header into its comma-separated entries, reads the URL and rel value of
 * each, and stores any next, previous, first or last URL in a PaginationLinks object. Entries that
 * fail the rel pattern are skipped, and a runtime error in one entry is printed without stopping
 * the others. A null or empty header yields all four links as empty strings.
 */
package com.garvaren.lit.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHeaderParser {
    // Parses the pagination links (next, previous, first, last) from Link Headers

    public static final Pattern URL_PATTERN = Pattern.compile(
            "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
    /**
     * The rel part must start with whitespace, as in the segment after "; " in `<url>;
     * rel="next"`; a segment such as `rel="next"` with no leading space does not match.
     */
    public static final Pattern LINK_REL_PATTERN = Pattern.compile("^(\\s+)rel=\"\\w+\"");

    public static class PaginationLinks {
        String firstPage = "";
        String lastPage = "";
        String previousPage = "";
        String nextPage = "";

        public void setFirstPage(String firstPage) { this.firstPage = firstPage; }
        public void setLastPage(String lastPage) { this.lastPage = lastPage; }
        public void setPreviousPage(String previousPage) { this.previousPage = previousPage; }
        public void setNextPage(String nextPage) { this.nextPage = nextPage; }
        public String getNextPage() { return nextPage; }

        @Override
        public String toString() {
            return "NextPage: " + nextPage + ", FirstPage: " + firstPage + ", PreviousPage: " + previousPage +
                    ", LastPage: " + lastPage;
        }
    }

    public static PaginationLinks parsePaginationLinkHeader(String linkHeader) {
        PaginationLinks paginationLinks = new PaginationLinks();

        if (linkHeader != null && linkHeader.length() > 0) {
            for (String subLinkHeader : linkHeader.split(",")) {
                try {
                    // link[0] is the bracketed URL and link[1] the rel segment; an entry with no
                    // semicolon throws ArrayIndexOutOfBoundsException, which the catch below
                    // absorbs.
                    String[] link = subLinkHeader.split(";");

                    Matcher urlMatcher  = URL_PATTERN.matcher(link[0]);
                    Matcher relMatcher  = LINK_REL_PATTERN.matcher(link[1]);

                    if (!relMatcher.find()) continue;
                    // Matching is by substring, so rel="previous" is also caught by "prev". The
                    // URL stops before '>', which is outside the URL character class.
                    if (relMatcher.group(0).contains("next") && urlMatcher.find()) paginationLinks.setNextPage(urlMatcher.group(0));
                    if (relMatcher.group(0).contains("prev") && urlMatcher.find()) paginationLinks.setPreviousPage(urlMatcher.group(0));
                    if (relMatcher.group(0).contains("first") && urlMatcher.find()) paginationLinks.setFirstPage(urlMatcher.group(0));
                    if (relMatcher.group(0).contains("last") && urlMatcher.find()) paginationLinks.setLastPage(urlMatcher.group(0));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("Search User Debug, parsePaginationLinkHeader: " + paginationLinks.toString());

        return paginationLinks;
    }
}
