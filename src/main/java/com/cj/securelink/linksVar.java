/*
 * Declares to the JSP container the scripting variables an iteration tag exposes for each link.
 */
package com.cj.securelink;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class linksVar extends TagExtraInfo{
    public VariableInfo[] getVariableInfo(TagData data){

        // Names and types match what ForEachLinkTag.setVars stores, such as Long for hits. Each is
        // declared new and NESTED, so it is visible only inside the tag body.
        VariableInfo[] info={
                new VariableInfo("sourceURI","java.lang.String",true,VariableInfo.NESTED),
                new VariableInfo("targetURI","java.lang.String",true,VariableInfo.NESTED),
                new VariableInfo("created","java.util.Date",true,VariableInfo.NESTED),
                new VariableInfo("expired","java.util.Date",true,VariableInfo.NESTED),
                new VariableInfo("hits","java.lang.Long",true,VariableInfo.NESTED),
                new VariableInfo("maxHits","java.lang.Long",true,VariableInfo.NESTED)
        };
        return info;
    }
}
