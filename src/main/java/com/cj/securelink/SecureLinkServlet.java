/*
 * Renders an HTML status page of the link table for GET and POST alike. doGet strips any query
 * from its own URL and reads the table from the servlet context. It then writes either an
 * empty-table notice, when no table exists, or a table built by getLinks with one row per link.
 * escapeHtml guards the URIs written into the page.
 */
package com.cj.securelink;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class SecureLinkServlet extends HttpServlet implements Secure_Const{
    @Override
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
    }
    public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
        doGet(request,response); //same action does for both request
    }
    public void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
        //prepare self URL
        String url=HttpUtils.getRequestURL(request).toString();
        int limit;
        // Cutting at the first '?' keeps the self-refresh URL free of query parameters.
        if ((limit=url.indexOf("?"))>0) url=url.substring(0,limit);
        Hashtable links=(Hashtable) getServletContext().getAttribute(SECURELINK);
        response.setContentType("text/html");
        PrintWriter out=response.getWriter();
        // The notice appears only when no table was ever created; an existing but empty table
        // still renders a table with just its header row.
        if (links==null)
            //empty case
            out.println(errorData());
        else{
            //not empty case: do not cache output-to see live updates
            response.setHeader("Pragma","No-cache");
            response.setHeader("Cache-Control","no-cache");
            // An Expires date of 1 ms after the epoch is long past, so caches treat the page as
            // stale, along with the two no-cache headers.
            response.setDateHeader("Expires",1);
            out.println(getLinks(links,url));
        }
        out.flush();
        out.close();
    }
    private String errorData(){
        StringBuffer buffer=new StringBuffer("");
        buffer.append("<html>\n");
        buffer.append("<head>\n");
        buffer.append("<title>Secure Links</title>\n");
        buffer.append("</head>\n");
        buffer.append("<body>\n");
        buffer.append("<p><font face=\"Arial\" size=+2>Links table is empty</font>");
        buffer.append("<p>"+CPR1+" "+VERSION);
        buffer.append("</body>\n");
        buffer.append("</html>\n");
        return buffer.toString();
    }
    private String getLinks(Hashtable links,String url){
        StringBuffer buffer=new StringBuffer("");
        //background colors
        String bg_color="#FFFFF";
        //begin HTML page
        buffer.append("<html>\n");
        buffer.append("<head>\n");
        // The page reloads its own URL every 300 seconds; the URL is escaped because it sits
        // inside a quoted attribute.
        buffer.append("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\""+"300;URL="+escapeHtml(url)+"\">\n");
        buffer.append("<title>Secure links</title>\n");
        buffer.append("</head>\n");
        buffer.append("<body>\n");
        buffer.append("<center><font face=\"Arial\" size=+2><b>Secure links</b></font></center>\n");
        buffer.append("<p><table border=0 cellspacing=0 width=\"100%\">\n");
        buffer.append("<tr bgcolor=\"#CCCCFF\">\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>URI</b></font></td>\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>Forward To</b></font></td>\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>Created</b></font></td>\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>Expired</b></font></td>\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>Hits</b></font></td>\n");
        buffer.append("<td><font face=\"Arial\" size=+1><b>Max Hits</b></font></td>\n");
        buffer.append("</tr>\n");
        //get links keys
        Enumeration enm=links.keys();
        LinkBean link;
        while (enm.hasMoreElements()){
            // An entry removed between reading its key and reading its value comes back null and
            // is skipped.
            link=(LinkBean) links.get(enm.nextElement());
            if (link==null) continue;
            //create table cells
            buffer.append("<tr bgcolor=\""+bg_color+"\">\n");
            // The color flips after each row, so rows alternate between the two backgrounds.
            bg_color=bg_color.equals("#FFFFF") ? "#CCCCCC":"#FFFFF";
            buffer.append("<td nowrap>");
            buffer.append(escapeHtml(link.getSource()));
            buffer.append("</td>\n");
            if (link.getTarget()==null)
                buffer.append("<td>&nbsp;</td>\n");
            else{
                buffer.append("<td nowrap>");
                buffer.append(escapeHtml(link.getTarget()));
                buffer.append("</td>\n");
            }
            // Dates print through Date.toString, in the server's default time zone.
            buffer.append("<td nowarp>"+new Date(link.getCreated())+"</td>\n");
            // An unset expiry (not above zero) and a negative hit limit each leave a blank cell.
            if (link.getExpired()<=0)
                buffer.append("<td>&nbsp;</td>\n");
            else
                buffer.append("<td nowarp>"+new Date(link.getExpired())+"</td>\n");
            // Hits are read through getCount, which locks on the bean's source.
            buffer.append("<td nowarp>" + link.getCount() + "</td>\n");
            if (link.getMaxCount()<0)
                buffer.append("<td>&nbsp;</td>\n");
            else
                buffer.append("<td nowarp>" + link.getMaxCount() + "</td>\n");
            buffer.append("</tr>\n");
        }
        //end table body
        buffer.append("</table>\n");
        buffer.append("<p>"+CPR1+" "+VERSION);
        buffer.append("</body>\n");
        buffer.append("</html>\n");
        return buffer.toString();
    }
    //escape text for HTML output; null stays null
    private static String escapeHtml(String s){
        if (s==null) return null;
        StringBuffer buffer=new StringBuffer(s.length());
        for (int i=0;i<s.length();i++){
            char c=s.charAt(i);
            switch (c){
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }
    /**
     * Builds a link that opens in a new window, with the full URI in href and title but the
     * visible text cut to MAX_LENGTH characters plus " ..."; a 45-character URI shows its first
     * 30.
     */
    private String getLink(String uri){
        StringBuffer buffer=new StringBuffer("");
        buffer.append("<a href=\"");
        buffer.append(uri);
        buffer.append("\" title=\"");
        buffer.append(uri);
        buffer.append("\" target=\"_blank\">");
        if (uri.length()>MAX_LENGTH){
            buffer.append(uri.substring(0, MAX_LENGTH));
            buffer.append(" ...");
        }else
            buffer.append(uri);
        buffer.append("</a>");
        return buffer.toString();
    }
}
