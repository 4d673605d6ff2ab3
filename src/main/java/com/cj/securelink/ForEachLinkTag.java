package com.cj.securelink;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Body tag that repeats its body once per stored link and exposes the link fields as the page
 * attributes declared in linksVar.
 */
public class ForEachLinkTag extends BodyTagSupport implements Secure_Const {
    private Enumeration enm=null;
    private Hashtable t;

    //core methods
    public int doStartTag() throws JspException{
        t=(Hashtable) pageContext.getAttribute(SECURELINK,PageContext.APPLICATION_SCOPE);
        if (t==null) return SKIP_BODY;
        // The key enumeration is kept in a field so that doAfterBody can continue the same walk.
        enm=t.keys();
        if (enm.hasMoreElements()){
            try{
                String key=(String) enm.nextElement();
                LinkBean l=(LinkBean) t.get(key);
                if (l!=null) setVars(l);
                return (EVAL_BODY_TAG);
            }catch (Exception ex){
                return (SKIP_BODY);
            }
        }else
            return (SKIP_BODY);
    }
    /**
     * Body content builds up over all iterations and is written to the enclosing writer only once,
     * when the loop ends.
     */
    public int doAfterBody() throws JspException{
        if (enm.hasMoreElements()){
            try{
                String key=(String) enm.nextElement();
                LinkBean l=(LinkBean) t.get(key);
                if (l!=null) setVars(l);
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
        t=null;
        enm=null;
    }
    private void setVars(LinkBean l){
        //set vars
        pageContext.setAttribute("sourceURI",l.getSource());
        if (l.getTarget()==null)
            pageContext.setAttribute("targetURI","");
        else
            pageContext.setAttribute("targetURI",l.getTarget());
        pageContext.setAttribute("created",new Date(l.getCreated()));
        // A link with no expiry shows its creation time here, so "expired" is never null.
        if (l.getExpired()<=0)
            pageContext.setAttribute("expired",new Date(l.getCreated()));
        else
            pageContext.setAttribute("expired",new Date(l.getExpired()));
        pageContext.setAttribute("hits",new Long(l.getCount()));
        // maxHits is -1 when no limit was set.
        pageContext.setAttribute("maxHits",new Long(l.getMaxCount()));
    }
}
