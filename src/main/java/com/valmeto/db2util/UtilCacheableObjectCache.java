package com.valmeto.db2util;

import java.lang.reflect.Array;

public class UtilCacheableObjectCache<T extends IUtilCacheable>
{
    Class<T> type;
    UtilInstanceCreator<T> creator;
    int acquireCount;
    int dropCount;
    int poolLimit;
    int	poolSize;
    T[] pool;

    UtilCacheableObjectCache(Class<T> type, UtilInstanceCreator<T> creator)
    {
        this.type = type;
        this.creator = creator;
        this.poolLimit = 16;
        pool = createArray(this.poolLimit);
    }

    private final T[] createArray(int poolSize)
    {
    	return (T[])Array.newInstance(this.type, poolSize);
    }

    final T acquire(IUtilCacheableArgs args)
    {
    	T rc = null;
		if (poolSize > 0) {
			rc = pool[--poolSize];
			rc.setPooled(false);
			rc.onReuse(args);
		}
		else {
			try {
                if (creator != null) {
                    rc = creator.create(args);
                }

                if(rc == null)
                    rc = type.newInstance();

                rc.onCreate(args);
            }
			catch (Exception e) {
			    throw new RuntimeException("Unable to create instance of " + type.getName(), e);
			}
		}

		acquireCount ++;

		/* calculate the maximum value of poolLimit based on:
		 * - the number of requests serviced
		 * - the size of the pool
		 * - the min usage metric for the objects
		 * also ensure that the calculation is not performed unnecessarily often
		 */
		if ((acquireCount & 0x3FF) == 0 && poolLimit > 1 &&
		        (acquireCount >> 3) >= dropCount)
		{
			poolLimit --;
		}

		return rc;
    }

    final void release(T obj, IUtilCacheableArgs args)
    {
		if (this.poolSize < this.poolLimit)
		{
            obj.onRecycle(args);
			this.pool[this.poolSize++] = obj;
			obj.setPooled(true);
			return;
		}

		/**
		 * If the object overflowed the pool, the pool is grown when objects have
		 * been dropped often relative to the number of acquisitions; otherwise
		 * the object is dropped.
		 */
		if ((acquireCount >> 3) < dropCount)
		{
			this.poolLimit += 4;
			/*  poolLimit cannot be so large as to overflow the array
			 *  we use a safe limit of 64
			 */
			if (this.poolLimit > this.pool.length) {
			    // we are growing this beyond 64, no more
			    if (this.poolLimit > 64) {
			        this.poolLimit = 64;
			    }
			    else {
	                T[] oldPool = this.pool;
	                this.pool = createArray(oldPool.length << 1);
	                System.arraycopy(oldPool, 0, this.pool, 0, oldPool.length);
			    }
			}

			if (this.poolSize < this.poolLimit) {
			    obj.onRecycle(args);
	 			this.pool[this.poolSize++] = obj;
	 			obj.setPooled(true);
	            return;
	 		}
		}

		obj.onDispose(args);
		dropCount ++;
    }
}
