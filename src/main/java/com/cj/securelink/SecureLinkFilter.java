/*
 * Checks each request URI against the link table in the servlet context. Unlisted URIs and links
 * without a target pass down the chain unchanged. A listed link has its hit counted and is dropped
 * from the table once it is over its hit limit or past its expiry. Otherwise the client is sent to
 * its target, by redirect or by forwarding inside the application. doFilter uses the FilterConfig
 * that init or setFilterConfig stores.
 */
package com.cj.securelink;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureLinkFilter implements Filter,Secure_Const{
    private FilterConfig config;
    /**
     * Static, so once any instance is initialized, setFilterConfig no longer stores a config.
     */
    private static boolean no_init=true;
    //core methods
    public void init(FilterConfig config) throws ServletException{
        this.config=config;
        no_init=false;
        System.out.println("Secure link filter "+CPR+" "+VERSION);
    }
    public void destroy(){
        config=null;
    }
    public FilterConfig getFilterConfig(){
        return config;
    }
    public void setFilterConfig(FilterConfig config){
        if (no_init){
            no_init=false;
            this.config=config;
            System.out.println("Secure link filter "+CPR+" "+VERSION);
        }
    }
    public void doFilter (ServletRequest request,ServletResponse response,FilterChain chain)
    throws IOException,ServletException{
        String uri=((HttpServletRequest) request).getRequestURI();
        ServletContext context=config.getServletContext();
        //before chain: try to get a LinkBean;
        Hashtable links=(Hashtable) context.getAttribute(SECURELINK);
        if (links==null){
            //nothing to do-before
            chain.doFilter(request,response);
        }else{
            //find a LinkBean
            LinkBean link=(LinkBean) links.get(uri);
            if (link==null){
                //nothing to do
                chain.doFilter(request,response);
            }else{
                //update hit count
                link.makeHit();
                // The hit that trips a limit is already counted, and the removed link's request
                // still reaches its original resource.
                if (link.exceedCounter() || link.exceedTime()){
                    //remove link-not valid anymore
                    links.remove(uri);
                    chain.doFilter(request,response);
                    return;
                }else{
                    //link is cool
                    String target;
                    if ((target=link.getTarget())==null){
                        //RELAX,DO-NOT FORWARD
                        chain.doFilter(request,response);
                        return;
                    }
                    //forward based on target
                    HttpServletResponse rp=(HttpServletResponse) response;
                    if (link.isRedirect()){
                        //get a query string
                        String qs=((HttpServletRequest) request).getQueryString();
                        if (qs!=null && (target.indexOf("?")<0)) target+="?"+qs;
                        rp.sendRedirect(target);
                    }else{
                        // Non-http targets are paths resolved by the context's dispatcher.
                        RequestDispatcher rd=context.getRequestDispatcher(target);
                        rd.forward(request,response);
                    }
                }
            }
        }
    }
}
