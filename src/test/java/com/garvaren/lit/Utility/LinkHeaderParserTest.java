/*
 * Checks that parsePaginationLinkHeader maps each rel value in a Link header to its own field. A
 * header without a "next" entry, a null header and an unparsable one all yield an empty next page
 * rather than null.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkHeaderParserTest {

    /**
     * The %7E escape and the trailing & sit inside each URL, so the parser must return the text
     * between < and > unchanged.
     */
    private static final String BASE = "http://127.0.0.1:8180/1/search?q=ann%7E&";

    @Test
    public void eachRelationFillsItsOwnPage() {
        LinkHeaderParser.PaginationLinks links = LinkHeaderParser.parsePaginationLinkHeader(
                "<" + BASE + "page=1&limit=20>; rel=\"first\", <" + BASE + "page=1&limit=20>; rel=\"prev\", "
                        + "<" + BASE + "page=3&limit=20>; rel=\"next\", <" + BASE + "page=4&limit=20>; rel=\"last\"");
        assertEquals(BASE + "page=3&limit=20", links.getNextPage());
        assertEquals(BASE + "page=1&limit=20", links.previousPage);
        assertEquals(BASE + "page=1&limit=20", links.firstPage);
        assertEquals(BASE + "page=4&limit=20", links.lastPage);
    }

    @Test
    public void lastPageOrMissingHeaderHasNoNextPage() {
        // Only "first" and "last" are present, both pointing at page 1. With no rel="next" entry,
        // the next page is empty.
        assertEquals("", LinkHeaderParser.parsePaginationLinkHeader(
                "<" + BASE + "page=1&limit=20>; rel=\"first\", <" + BASE + "page=1&limit=20>; rel=\"last\"").getNextPage());
        assertEquals("", LinkHeaderParser.parsePaginationLinkHeader(null).getNextPage());
        assertEquals("", LinkHeaderParser.parsePaginationLinkHeader("garbage").getNextPage());
    }
}
