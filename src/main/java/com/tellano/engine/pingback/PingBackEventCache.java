/*
 * Declares a Context-bound store of PingBackEvent objects that can be offered, polled, removed or
 * cleared, with init and release hooks.
 */
package com.tellano.engine.pingback;

import android.content.Context;

public interface PingBackEventCache {
    
    public void init(Context ctx);
    
    public void release();
    
    public void clearEvent();
    
    public PingBackEvent pollEvent();
    
    public void offerEvent(PingBackEvent event);

    public void removeEvent(PingBackEvent event);
    
}
