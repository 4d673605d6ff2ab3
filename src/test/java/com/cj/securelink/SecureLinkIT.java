package com.cj.securelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Talks HTTP to the web application that jetty-maven-plugin starts for the integration tests. All
 * tests share one Jetty run and so one link table.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecureLinkIT {
    private static final String BASE="http://127.0.0.1:"+System.getProperty("it.port");

    //one request, redirects not followed
    static HttpURLConnection request(String method,String path) throws IOException{
        HttpURLConnection c=(HttpURLConnection) new URL(BASE+path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        return c;
    }
    static String body(HttpURLConnection c) throws IOException{
        InputStream in=c.getResponseCode()<400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        byte[] buffer=new byte[4096];
        for (int n;in!=null && (n=in.read(buffer))>0;) out.write(buffer,0,n);
        return out.toString("UTF-8");
    }

    @Test
    @Order(1)
    void statusPageIsEmptyBeforeAnyLinkIsAdded() throws IOException{
        for (String method : new String[]{"GET","POST"}){
            HttpURLConnection c=request(method,"/links");
            assertEquals(200,c.getResponseCode(),method);
            assertTrue(body(c).contains("Links table is empty"),method);
        }
    }
}
