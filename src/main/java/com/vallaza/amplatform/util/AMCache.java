package com.vallaza.amplatform.util;

import java.util.HashMap;

/**
 * Singleton class to hold all the cached values that need to be shared across
 * requests, multipe jsp's etc.
 */
public class AMCache
{
    /**
     * This is the one shared instance. It is created on the first newInstance call and never
     * replaced.
     */
    private static AMCache gobjAMCache = null;

    private HashMap gobjHm = new HashMap();

    /**
     * Constructor is made private and the class is made a singleton.
     * <p>
     * Use the <code>newInstance()</code> method instead.
     */
    private AMCache() {
    } /* end of method AMCache */

    /**
     * Returns a unique instance of this class.
     * 
     * @return The reference to a AMCache object
     * @see #AMCache
     */
    public static synchronized AMCache newInstance()
    {
        // Synchronized, so two first callers cannot each create a separate cache.
        if( gobjAMCache == null ) {
            gobjAMCache = new AMCache();
        }
        return gobjAMCache;
    } /* end of method newInstance */

    /**
     * Place a value to the cache keyed by the passed name.
     * 
     * @param istrCacheName
     *            The name of the cached value.
     * @param iobjValue
     *            The value to be cached.
     */
    public synchronized void setCacheValue( String istrCacheName, Object iobjValue )
    {
        // Storing under an existing name replaces the previous value. HashMap accepts a null name
        // and a null value.
        gobjHm.put( istrCacheName, iobjValue );
    } /* end of method setCacheValue */

    /**
     * Lookup a cached value by name.
     * 
     * @param istrCacheName
     *            The name of the cached value
     * @return Returns the cached value, or null if none is stored under the name
     */
    public synchronized Object getCacheValue( String istrCacheName )
    {
        // Null comes back both for an absent name and for a name stored with null.
        return gobjHm.get( istrCacheName );
    } /* end of method getCacheValue */

    /**
     * Returns a reference to the internal HashMap that is used to hold the cache.
     * 
     * @return The reference to the internal HashMap
     */
    public HashMap getCacheMap()
    {
        // This is the live map, so changes made through it skip the lock taken by setCacheValue.
        return gobjHm;
    } /* end of method getCacheMap */

} // class AMCache
