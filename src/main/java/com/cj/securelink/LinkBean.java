/*
 * Holds one secure link: the source URI used as table key, an optional target, creation and expiry
 * times in milliseconds, and a hit count with its limit. SecureLinkFilter calls makeHit and then
 * the exceed checks on each matching request. A value of -1 in a time or limit field means unset.
 */
package com.cj.securelink;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class LinkBean implements Serializable,Secure_Const{
    private String source=null;
    private String target=null;
    private long created=-1;
    private long expired=-1;
    private long maxCount=-1;
    private long count=0;

    public void setSource(String source){
        this.source=source;
    }
    public String getSource(){
        return source;
    }
    public void setTarget(String target){
        this.target=target;
    }
    public String getTarget(){
        return target;
    }
    public void setExpired(long expired){
        this.expired=expired;
    }
    public void setExpired(Date expired){
        this.expired=expired.getTime();
    }
    public void setExpired(Calendar expired){
        this.expired=expired.getTime().getTime();
    }
    public long getExpired(){
        return expired;
    }
    public void setCreated(long created){
        this.created=created;
    }
    public void setCreated(Date created){
        this.created=created.getTime();
    }
    public void setCreated(Calendar created){
        this.created=created.getTime().getTime();
    }
    public long getCreated(){
        return created;
    }
    /**
     * Count access locks on the source string, so source must be set first, since synchronizing on
     * null throws NullPointerException.
     */
    public void setCount(long count){
        synchronized(source){
            this.count=count;
        }
    }
    public long getCount(){
        synchronized(source){
            return count;
        }
    }
    public void setMaxCount(long maxCount){
        this.maxCount=maxCount;
    }
    public long getMaxCount(){
        return maxCount;
    }
    public boolean isRedirect(){
        if (target==null) return false;
        int limit;
        if ((limit=target.indexOf(":"))<=0 ) return false;
        if (target.substring(0,limit).toUpperCase().startsWith("HTTP")) return true;
        return false;
    }
    //some service functions
    public void makeHit(){
        synchronized(source){
            count++;
        }
    }
    public boolean exceedCounter(){
        // With maxCount 3 and the filter counting before it checks, the fourth request makes count
        // 4 > 3, so three requests get through. A negative limit never trips.
        if (maxCount<0) return false;
        synchronized(source){
            return count>maxCount;
        }
    }
    public boolean exceedTime(){
        if (expired <=0) return false;
        return expired<System.currentTimeMillis();
    }
}
