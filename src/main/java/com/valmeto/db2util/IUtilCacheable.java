/*
 * Lifecycle callbacks an object receives from its cache: creation, reuse, return, disposal, pooled
 * flag.
 */
package com.valmeto.db2util;

public interface IUtilCacheable {
  public abstract void onRecycle(IUtilCacheableArgs args);

  public abstract void onReuse(IUtilCacheableArgs args);
  public abstract void onCreate(IUtilCacheableArgs args);
  public abstract void onDispose(IUtilCacheableArgs args);
  public abstract void setPooled(boolean pooled);
}
