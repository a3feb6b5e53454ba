package com.valmeto.db2util;

import java.lang.reflect.Array;

public class UtilGenericObjectCache<T>
{
    Class<T> type;
    UtilInstanceCreator<T> creator;
    int acquireCount;
    int dropCount;
    int poolLimit;
    int	poolSize;
    T[] pool;

    UtilGenericObjectCache(Class<T> type, UtilInstanceCreator<T> creator)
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

    public T acquire()
    {
    	T rc = null;
    	if (this.poolSize > 0)
    		rc = pool[--this.poolSize];
    	else {
			try {
                if (creator != null) {
                    rc = creator.create();
                }
                else
                    rc = type.newInstance();
            }
			catch (Exception e) {
			    throw new RuntimeException("Unable to create instance of " + type.getName(), e);
			}
		}

		this.acquireCount ++;

		/* calculate the maximum value of poolLimit based on:
		 * - the number of requests serviced
		 * - the size of the pool
		 * - the min usage metric for the objects
		 * also ensure that the calculation is not performed unnecessarily often
		 */
		if ((this.acquireCount & 0x3FF) == 0 && this.poolLimit > 1 &&
		        (this.acquireCount >> 3) >= this.dropCount)
		{
			this.poolLimit --;
		}

		return rc;
    }

    public void release(T obj)
    {
		if (this.poolSize < this.poolLimit)
		{
			this.pool[this.poolSize++] = obj;
			return;
		}

		/**
		 * If the object overflowed the pool, the pool is grown when objects have
		 * been dropped often relative to the number of acquisitions; otherwise
		 * the object is dropped.
		 */
		if ((this.acquireCount >> 3) < this.dropCount)
		{
			this.poolLimit += 4;
			if (this.poolLimit > this.pool.length) {
				T[] oldPool = this.pool;
				this.pool = createArray(oldPool.length << 1);
				System.arraycopy(oldPool, 0, this.pool, 0, oldPool.length);
			}

 			this.pool[this.poolSize++] = obj;
		}
		else
			this.dropCount ++;
    }
}
