package com.obtalio.lib.birdman;

/**
 * Image loader that Birdman delegates to. UILBird implements it.
 */
public interface IBird {
    public void load(BmRequest bmRequest, BmCallback bmCallback);
    public void cancel(BmRequest bmRequest);
    public void cancelAll(Object tag);
    public void cleanCache();
}
