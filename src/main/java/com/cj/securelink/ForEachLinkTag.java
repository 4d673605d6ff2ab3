/*
 * Loops over the application-scoped link table, exposing one LinkBean per pass as page attributes
 * that the tag body can read. doStartTag takes the enumeration's first key and doAfterBody takes
 * each next one, sharing the enumeration and table fields between calls. The buffered body is
 * written to the enclosing output once the keys run out.
 */
package com.cj.securelink;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ForEachLinkTag extends BodyTagSupport implements Secure_Const {
    private Enumeration enm=null;
    private Hashtable links;

    //core methods
    public int doStartTag() throws JspException{
        links=(Hashtable) pageContext.getAttribute(SECURELINK,PageContext.APPLICATION_SCOPE);
        if (links==null) return SKIP_BODY;
        enm=links.keys();
        if (enm.hasMoreElements()){
            try{
                String key=(String) enm.nextElement();
                LinkBean link=(LinkBean) links.get(key);
                if (link!=null) setVars(link);
                // EVAL_BODY_TAG asks for a buffered body, which doAfterBody copies out when the
                // loop ends.
                return (EVAL_BODY_TAG);
            }catch (Exception ex){
                return (SKIP_BODY);
            }
        }else
            return (SKIP_BODY);
    }
    public int doAfterBody() throws JspException{
        if (enm.hasMoreElements()){
            // Any exception while reading the next entry falls through to end the loop instead of
            // failing the page.
            try{
                String key=(String) enm.nextElement();
                LinkBean link=(LinkBean) links.get(key);
                // A key whose bean is gone by now leaves the previous pass's attributes in place.
                if (link!=null) setVars(link);
                return (EVAL_BODY_TAG);
            }catch (Exception ex){
            }
        }
        //end the loop
        try{
            (getBodyContent()).writeOut(getPreviousOut());
            return(SKIP_BODY);
        }catch (Exception e){
            throw new JspException(e.toString());
        }
    }
    public void release(){
        links=null;
        enm=null;
    }
    private void setVars(LinkBean link){
        //set vars
        pageContext.setAttribute("sourceURI",link.getSource());
        if (link.getTarget()==null)
            pageContext.setAttribute("targetURI","");
        else
            pageContext.setAttribute("targetURI",link.getTarget());
        pageContext.setAttribute("created",new Date(link.getCreated()));
        // A link without an expiry reports its creation date as expired, so that variable is never
        // null.
        if (link.getExpired()<=0)
            pageContext.setAttribute("expired",new Date(link.getCreated()));
        else
            pageContext.setAttribute("expired",new Date(link.getExpired()));
        pageContext.setAttribute("hits",new Long(link.getCount()));
        pageContext.setAttribute("maxHits",new Long(link.getMaxCount()));
    }
}
