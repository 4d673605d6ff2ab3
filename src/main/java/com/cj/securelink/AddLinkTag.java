/*
 * Registers a LinkBean for a source URI in a Hashtable kept as a servlet-context attribute under
 * SECURELINK. SecureLinkFilter reads that table on each request to redirect, forward, count hits
 * and expire the link. Page attributes reach the tag through its setters. doStartTag builds the
 * bean only when cond is true, then clears every field so a reused tag instance starts from the
 * unset values.
 */
package com.cj.securelink;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AddLinkTag extends TagSupport implements Secure_Const {
    private String source=null;
    private String target=null;
    /**
     * -1 marks each number as unset, and doStartTag copies only values above zero to the bean, so
     * a maxCount of 0 leaves the link unlimited.
     */
    private long maxCount=-1;
    private long expired=-1;
    private long seconds=-1;
    private boolean cond=true;

    //core methods
    public void setCond(boolean cond){
        this.cond=cond;
    }
    public boolean getCond(){
        return cond;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getTarget() {
        return target;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public long getMaxCount() {
        return maxCount;
    }
    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }
    public void setSeconds(long seconds){
        this.seconds=seconds;
    }
    public long getSeconds(){
        return seconds;
    }
    public void setExpired(Date  date){
        expired=date.getTime();
    }
    public void setExpired(Calendar calendar){
        expired=calendar.getTime().getTime();
    }
    public Date getExpired(){
        return new Date(expired);
    }
    public int doStartTag() throws JspException{
        //proceed only if condition is true
        if (cond){
            //build and config a link bean
            LinkBean bean=new LinkBean();
            ServletContext context = pageContext.getServletContext();
            long current_time=System.currentTimeMillis();
            Hashtable links;
            // Locking the context makes the check and the creation one step, so two concurrent
            // requests cannot each install their own table and lose entries.
            synchronized(context){
                links=(Hashtable) context.getAttribute(SECURELINK);
                if (links==null){
                    //no links yet, so initialize it
                    links=new Hashtable();
                    context.setAttribute(SECURELINK,links);
                }
            }
            bean.setSource(source);
            if (target!=null) bean.setTarget(target);
            if (maxCount>0) bean.setMaxCount(maxCount);
            // A relative lifetime wins over an absolute date: seconds=60 at current_time=1000000
            // gives an expiry of 1060000 ms.
            if (seconds>0)
                bean.setExpired(current_time+(seconds*1000));
            else if (expired>0)
                bean.setExpired(expired);
            bean.setCreated(current_time);
            // The table takes an entry only while it holds fewer than five, so at five entries
            // even an existing source is not updated. The source must be non-null, because
            // Hashtable rejects null keys.
            if (links.size()<5) links.put(bean.getSource(),bean);
        }
        dropData();
        return(EVAL_PAGE);
    }
    public void release(){
        dropData();
    }
    private void dropData(){
        source=null;
        target=null;
        expired=-1;
        maxCount=-1;
        seconds=-1;
        cond=true;
    }
}
