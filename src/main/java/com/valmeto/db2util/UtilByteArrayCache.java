package com.valmeto.db2util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Hashtable;

public class UtilByteArrayCache
{
	public static final	byte[]	emptyArray = new byte [0];

	UtilGenericObjectCache<byte[]>[] smallCaches;	// up to, but not including, 1024 bytes
	UtilGenericObjectCache<byte[]>[] pow2Caches;	// up to, including, 256 bytes
	UtilGenericObjectCache<byte[]>[] pageCaches;	// multiples of 256 bytes: 512, 768, ..., 256K
	Hashtable<Integer,UtilGenericObjectCache<byte[]>> oversizedCaches =
		new Hashtable<Integer, UtilGenericObjectCache<byte[]>>();

	public UtilByteArrayCache()
	{
		smallCaches = (UtilGenericObjectCache<byte[]>[])Array.newInstance(UtilGenericObjectCache.class,1024);
		pow2Caches  = (UtilGenericObjectCache<byte[]>[])Array.newInstance(UtilGenericObjectCache.class,257);
		pageCaches  = (UtilGenericObjectCache<byte[]>[])Array.newInstance(UtilGenericObjectCache.class,262145);
		initPools();
	}

	private final void initPools(){
		for (int i = 0; i < smallCaches.length; i ++){
			final int size = i;
			smallCaches[i] = new UtilGenericObjectCache<byte[]>(byte[].class, new UtilInstanceCreator<byte[]>(){
				@Override
				public byte[] create(IUtilCacheableArgs args){
					return new byte[size];
				}
			});
		}

		for (int i = 0; i <= 8; i ++){
			final int size = 1 << i;
			pow2Caches[size] = new UtilGenericObjectCache<byte[]>(byte[].class, new UtilInstanceCreator<byte[]>(){
				@Override
				public byte[] create(IUtilCacheableArgs args){
					return new byte[size];
				}
			});
		}

		for (int i = 2; i <= 1024; i ++){
			final int size = (i << 8);
			pageCaches[size] = new UtilGenericObjectCache<byte[]>(byte[].class, new UtilInstanceCreator<byte[]>(){
				@Override
				public byte[] create(IUtilCacheableArgs args){
					return new byte[size];
				}
			});
		}
	}

    /**
     * This method will either fetch an byte array from the cache or create a new one that is
	 * exactly desiredSize bytes long.
	 *
	 * @param desiredSize the desired size of the byte array.
	 */
	public byte[] borrow(int desiredSize)
	{
		if (desiredSize == 0)
			return emptyArray;
		if (desiredSize <= 256 && pow2Caches[desiredSize] != null)
			return pow2Caches[desiredSize].acquire();
		if (desiredSize < 1024)
			return smallCaches[desiredSize].acquire();
		if (desiredSize <= 262144 && pageCaches[desiredSize] != null)
			return pageCaches[desiredSize].acquire();
		if (oversizedCaches.containsKey(desiredSize))
			return oversizedCaches.get(desiredSize).acquire();
		return new byte[desiredSize];
	}

	/**
	 * This method will put back an byte array back in the pool. The array need
	 * not have been acquired by this pool.
	 *
	 * @param b the array to return to the pool.
	 */
	public void release(byte[] b)
	{
		if (b == null || b.length == 0)
			return;
		UtilGenericObjectCache<byte[]> cache = null;
		int length = b.length;
		if (length < 256 && pow2Caches[length] != null)
			cache = pow2Caches[length];
		else if (length < 1024)
			cache = smallCaches[length];
		else if (length < 262144 && pageCaches[length] != null)
			cache = pageCaches[length];
		else if (oversizedCaches.containsKey(length))
			cache = oversizedCaches.get(length);
		else
		{
			cache = new UtilGenericObjectCache<byte[]>(byte[].class, new UtilInstanceCreator<byte[]>(){
				@Override
				public byte[] create(IUtilCacheableArgs args){
					return new byte[length];
				}
			});
			oversizedCaches.put(length, cache);
		}
		cache.release(b);
	}

	/**
	 * This method will resize an array. If it needs a new array it will get one
	 * from the cache after adding the original array to the cache. The array
	 * returned may have different contents from the one passed in, but it will
	 * be _newLength bytes long.
	 *
	 * @param _array the original array.
	 * @param _newLength the new length of the array.
	 */
	public byte[] adjustLength(byte[] _array, int _newLength)
	{
		if (_array.length != _newLength)
		{
			release(_array);
			return borrow(_newLength);
		}
		return _array;
	}

	/**
	 * This method will resize an array. If it needs a new array it will get one
	 * from the cache after adding the original array to the cache. The array
	 * returned will be initialized with zeros.
	 *
	 * @param _array the original array.
	 * @param _newLength the new length of the array.
	 */
	public byte[] adjustLengthZeroed(byte[] _array, int _newLength)
	{
		return zeroFill(adjustLength(_array, _newLength));
	}

	/**
	 * This method will resize an array if the capacity of the array is not
	 * sufficient. (This is used to grow the array; it is assumed that the
	 * contents don't need to be preserved.) If it needs a new array it will get one
	 * from the cache; only for capacities of 262144 bytes and above is the original
	 * array added to the cache first. The array returned may have different contents
	 * from the one passed in, but it will be at least _newLength bytes long.
	 *
	 * @param _array the original array.
	 * @param _newCapacity the minimum capacity of the new array.
	 */
	public byte[] ensureCapacity(byte[] _array, int _newCapacity)
	{
		if (_array.length >= _newCapacity)
			return _array;
		int capacity;
		if (_newCapacity <= 256)
		{
			capacity = _newCapacity;
			capacity --;
			capacity |= capacity >> 1;
			capacity |= capacity >> 2;
			capacity |= capacity >> 4;
			capacity ++;
			return pow2Caches[capacity].acquire();
		}
		else if (_newCapacity < 262144)
		{
			capacity = _newCapacity + 255;
			return pageCaches[capacity & 0xFFFFFF00].acquire();
		}
		else
		{
			release(_array);
			return borrow(_newCapacity);
		}
	}

	/**
	 * This method will resize an array if the capacity of the array is not sufficient.
	 * The contents are preserved. If it needs a new array it will get one from the
	 * cache, copy the contents into it and then add the original array to the
	 * cache. The array returned will be at least _newCapacity bytes long.
	 *
	 * @param _array the original array.
	 * @param _newCapacity the minimum capacity of the new array.
	 * 
	 */
	public byte[] growAndCopy(byte[] _array, int _newCapacity)
	{
		if (_array.length >= _newCapacity)
			return _array;
		int capacity;
		byte[] newBytes;
		if (_newCapacity <= 256)
		{
			capacity = _newCapacity;
			capacity --;
			capacity |= capacity >> 1;
			capacity |= capacity >> 2;
			capacity |= capacity >> 4;
			capacity ++;
			newBytes = pow2Caches[capacity].acquire();
		}
		else if (_newCapacity <= 262144)
		{
			capacity = _newCapacity + 255;
			newBytes = pageCaches[capacity & 0xFFFFFF00].acquire();
		}
		else
		{
			newBytes = borrow(_newCapacity);
		}
		System.arraycopy(_array, 0, newBytes, 0, _array.length);
		release(_array);
		return newBytes;
	}
	
	/**
	 * This method will zero-fill the contents of an byte array.
	 *
	 * @param b the array
	 */
	public static byte[] zeroFill(byte[] b)
	{
		Arrays.fill(b, (byte)0);
		return b;
	}
}
