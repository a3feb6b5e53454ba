package com.valmeto.db2util;

import java.util.Hashtable;

public class UtilCacheableObjectCacheManager
{
	/**
	 * The caches, keyed by the class of the objects they hold.
	 */
	Hashtable<Class<? extends IUtilCacheable>, UtilCacheableObjectCache<? extends IUtilCacheable>> caches =
	        new Hashtable<Class<? extends IUtilCacheable>, UtilCacheableObjectCache<? extends IUtilCacheable>>();

	/**
	 * Registers a new cache for the given class, replacing any existing one.
	 */
	public <T extends IUtilCacheable> void register(Class<T> classWHeDCache, UtilInstanceCreator<T> creator)
    {
		caches.put(classWHeDCache, new UtilCacheableObjectCache<T>(classWHeDCache, creator));
    }

	/**
	 * Releases an object into the pool.
	 */
	@SuppressWarnings("unchecked")
    public <T extends IUtilCacheable> void release(T object, IUtilCacheableArgs args)
    {
		UtilCacheableObjectCache<T> cache = (UtilCacheableObjectCache<T>)this.caches.get(object.getClass());
		cache.release(object, args);
    }

	/**
	 * Acquires an instance of the given class from its cache.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IUtilCacheable> T acquire(Class<T> classWanted, IUtilCacheableArgs args)
    {
		UtilCacheableObjectCache<T> cache = (UtilCacheableObjectCache<T>)this.caches.get(classWanted);
		return cache.acquire(args);
      }

	@SuppressWarnings("unchecked")
	public <T extends IUtilCacheable> T acquire(Class<T> classWanted) {
	    UtilCacheableObjectCache<T> cache = (UtilCacheableObjectCache<T>)this.caches.get(classWanted);
	       return cache.acquire(null);
	}

	/**
	 * Releases an object into the pool.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IUtilCacheable> void release(T object)
	{
		UtilCacheableObjectCache<T> cache = (UtilCacheableObjectCache<T>)this.caches.get(object.getClass());
		cache.release(object, null);
	}
}
