/*
 * DB2 index generator that, when shorten is set, passes every identifier through AMUtil.shorten
 * with a limit of 18 and otherwise leaves it unchanged.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.util.AMUtil;

public class DbIndexDB2 extends DbIndex {
  public DbIndexDB2() {
  }
  public String mapName(String name) {
    if(isShorten()) {
      return AMUtil.shorten(name, 18);
    } else {
      return name;
    }
  }
}
