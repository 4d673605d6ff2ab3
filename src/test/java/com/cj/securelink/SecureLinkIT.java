/*
 * Integration tests drive the secure link filter, its example page and its status page purely over
 * HTTP. Each request goes through request(), and body() reads the response text whatever its
 * status. add() records a source before creating it, so removeAdded can delete it after the test
 * and the five-link cap does not leak into later tests. Order(1) makes the empty-table check run
 * before any test adds a link.
 */
package com.cj.securelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Talks HTTP to the web application that jetty-maven-plugin starts for the integration tests. All
 * tests share one Jetty run and so one link table, which stores no sixth link while it holds five:
 * each test's links are removed after it through the example page.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecureLinkIT {
    /**
     * The port comes from the it.port system property set by the build and is read once when the
     * class loads.
     */
    private static final String BASE="http://127.0.0.1:"+System.getProperty("it.port");
    /**
     * JUnit creates a fresh instance for each test method by default, so this list only holds the
     * current test's sources.
     */
    private final ArrayList added=new ArrayList();

    //one request, redirects not followed
    static HttpURLConnection request(String method,String path) throws IOException{
        HttpURLConnection c=(HttpURLConnection) new URL(BASE+path).openConnection();
        // Redirects stay unfollowed so tests can assert a 302 and its Location header instead of
        // fetching the target.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        return c;
    }
    static String get(String path) throws IOException{
        return body(request("GET",path));
    }
    static String encode(String value) throws IOException{
        return URLEncoder.encode(value,"UTF-8");
    }
    //adds a link through the example page; parameters follow source, e.g. "&target=/links"
    void add(String source,String parameters) throws IOException{
        // The source is recorded before the request, so cleanup also sends a remove for refused
        // sources such as "/sixth".
        added.add(source);
        get("/index.jsp?add&source="+encode(source)+parameters);
    }
    @AfterEach
    void removeAdded() throws IOException{
        // A source added twice, like "/links" in one test, gets two removes.
        for (Object source : added) get("/index.jsp?remove&source="+encode((String) source));
    }
    static String body(HttpURLConnection c) throws IOException{
        // HttpURLConnection throws from getInputStream on error statuses, so the error stream is
        // read instead; that stream can be null, which the loop below checks.
        InputStream in=c.getResponseCode()<400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        byte[] buffer=new byte[4096];
        for (int n;in!=null && (n=in.read(buffer))>0;) out.write(buffer,0,n);
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    @Test
    @Order(1)
    void statusPageIsEmptyBeforeAnyLinkIsAdded() throws IOException{
        // Both GET and POST must reach the status page.
        for (String method : new String[]{"GET","POST"}){
            HttpURLConnection c=request(method,"/links");
            assertEquals(200,c.getResponseCode(),method);
            assertTrue(body(c).contains("Links table is empty"),method);
        }
    }

    @Test
    void addLinkStoresTargetAndMaxHitsOnlyWhenAskedAndAtMostFiveLinks() throws IOException{
        add("/added","&target=/links&maxCount=3");
        String page=get("/links");
        assertTrue(page.contains("<td nowrap>/added</td>\n<td nowrap>/links</td>"),page);
        assertTrue(page.contains("<td nowarp>3</td>"),page);

        get("/index.jsp?source=/notAdded&target=/links");
        assertFalse(get("/links").contains("/notAdded"));

        // With "/added" already stored, i from 2 to 5 makes five links, so "/sixth" is refused.
        for (int i=2;i<=5;i++) add("/added"+i,"");
        add("/sixth","");
        assertFalse(get("/links").contains("/sixth"));
    }
    @Test
    void removeLinkDropsTheLink() throws IOException{
        add("/removed","");
        get("/index.jsp?remove&source=/removed");
        assertFalse(get("/links").contains("/removed"));
    }
    @Test
    void forEachLinkListsAllSixVariables() throws IOException{
        add("/listed","&target=/links&maxCount=4&seconds=60");
        get("/listed");
        // Matches the layout of java.util.Date.toString: day and month names, two-digit day, time,
        // zone, year.
        String date="\\w{3} \\w{3} \\d{2} [\\d:]{8} \\w+ \\d{4}";
        // The negative lookahead on group 1 requires the second date text to differ from the
        // first.
        Pattern row=Pattern.compile("<tr><td>/listed</td><td>/links</td><td>("+date+")</td><td>(?!\\1)"+date
                +"</td><td>1</td><td>4</td></tr>");
        String page=get("/index.jsp");
        assertTrue(row.matcher(page).find(),page);
    }
    @Test
    void filterForwardsToAContextPath() throws IOException{
        add("/forwarded","&target=/links");
        HttpURLConnection c=request("GET","/forwarded");
        assertEquals(200,c.getResponseCode());
        assertTrue(body(c).contains("<td nowrap>/forwarded</td>"));
    }
    @Test
    void filterRedirectsToAnHttpTargetWithTheQueryString() throws IOException{
        add("/redirected","&target="+encode("http://example.invalid/page"));
        // The request's query string must be appended to the redirect target.
        HttpURLConnection c=request("GET","/redirected?a=1&b=2");
        assertEquals(302,c.getResponseCode());
        assertEquals("http://example.invalid/page?a=1&b=2",c.getHeaderField("Location"));
    }
    @Test
    void filterLetsALinkWithoutTargetThroughAndCountsTheHit() throws IOException{
        // A link whose source is the status page itself, with no target, lets the request through,
        // so the page shows its own hit.
        add("/links","");
        String page=get("/links");
        assertTrue(page.contains("<td nowrap>/links</td>\n<td>&nbsp;</td>"),page);
        assertTrue(page.contains("<td nowarp>1</td>"),page);
    }
    @Test
    void filterDropsAUsedUpOrExpiredLinkAndReachesTheSourcePath() throws IOException{
        String redirect="&target="+encode("http://example.invalid/");
        // With maxCount=2, two requests redirect; the third finds the link used up and reaches the
        // status page.
        add("/links",redirect+"&maxCount=2");
        assertEquals(302,request("GET","/links").getResponseCode());
        assertEquals(302,request("GET","/links").getResponseCode());
        HttpURLConnection c=request("GET","/links");
        assertEquals(200,c.getResponseCode());
        assertFalse(body(c).contains("example.invalid"));

        // The expiry is one minute in the past, in epoch milliseconds.
        add("/links",redirect+"&expired="+(System.currentTimeMillis()-60000));
        c=request("GET","/links");
        assertEquals(200,c.getResponseCode());
        assertFalse(body(c).contains("example.invalid"));
    }
    @Test
    void statusPageEscapesSourcesAndIsNotCached() throws IOException{
        // The source holds <, & and " to check that each is HTML-escaped.
        add("/a<b&c\"d","");
        HttpURLConnection c=request("GET","/links");
        assertTrue(body(c).contains("<td nowrap>/a&lt;b&amp;c&quot;d</td>"));
        assertEquals("No-cache",c.getHeaderField("Pragma"));
        assertEquals("no-cache",c.getHeaderField("Cache-Control"));
        // Expires is parsed as a date; 0 is the epoch, while -1 would mean the header is missing.
        assertEquals(0,c.getHeaderFieldDate("Expires",-1));
    }
}
