/*
 * Holds a data file's name and its size in whole megabytes as plain get/set properties, with no
 * checks on either value.
 */
package com.vallaza.amplatform.dbutil;

public class DataFileBean {
  private String file_name;
  private int size_mb;
  public DataFileBean() {
  }
  public String getFile_name() {
    return file_name;
  }
  public void setFile_name(String file_name) {
    this.file_name = file_name;
  }
  public int getSize_mb() {
    return size_mb;
  }
  public void setSize_mb(int size_mb) {
    this.size_mb = size_mb;
  }
}
