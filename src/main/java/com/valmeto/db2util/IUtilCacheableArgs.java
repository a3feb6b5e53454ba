package com.valmeto.db2util;

/**
 * This is an empty interface. We use this to provide no useful, specific APIs,
 * except to be used as an empty place holder for the IUtilCacheable interface.
 */
public interface IUtilCacheableArgs {
}
