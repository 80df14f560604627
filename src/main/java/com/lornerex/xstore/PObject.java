package com.lornerex.xstore;

/**
 * PObject describes the interface implemented by wrappers
 * of persistable classes.
 */

public
interface PObject
{
  /**
   * Commit updates a persisted object only when this is true; Link.reset() calls clearDirty()
   * after a commit or a rollback.
   */
  public boolean isDirty();
  public void clearDirty();
  public void setDirty();
  public void post$load();
}
