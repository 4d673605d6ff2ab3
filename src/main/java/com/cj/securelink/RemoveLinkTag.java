/*
 * Deletes a source URI's entry from the context link table in doEndTag when cond is true, then
 * resets its fields for reuse.
 */
package com.cj.securelink;

import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RemoveLinkTag extends TagSupport implements Secure_Const{
    private String source=null;
    private boolean cond=true;

    //core methods
    public void setCond(boolean cond){
        this.cond=cond;
    }
    public boolean getCond(){
        return cond;
    }
    public String getSource(){
        return source;
    }
    public void setSource(String source){
        this.source=source;
    }
    public int doEndTag() throws JspException{
        if (cond){
            ServletContext context = pageContext.getServletContext();
            Hashtable links=(Hashtable) context.getAttribute(SECURELINK);
            // Without a table nothing is removed. With one, source must be non-null, since
            // Hashtable.remove rejects null.
            if (links!=null) links.remove(source);
        }
        dropData();
        return(EVAL_PAGE);
    }
    public void release(){
        dropData();
    }
    private void dropData(){
        source=null;
        cond=true;
    }
}
