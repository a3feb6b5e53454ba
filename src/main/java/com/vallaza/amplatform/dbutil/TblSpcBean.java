/*
 * Carries a tablespace's storage settings together with the list of datafile entries loaded for
 * it. The _mb fields are ints, so they hold whole megabytes only, and every numeric field defaults
 * to 0 until set.
 */
package com.vallaza.amplatform.dbutil;

import java.util.List;

public class TblSpcBean {

	private String tablespace_name;
	private int initial_extent_mb;
	private int next_extent_mb;
	private int min_extent;
	private int max_extents;
	private int pct_increase;
	/**
	 * Filled by loadFromSys only when a tablespace row was found. It can still be null when the
	 * Oracle loader finds no datafiles or its query fails.
	 */
	private List datafiles;
	
	public int getInitial_extent_mb() {
		return initial_extent_mb;
	}

	public void setInitial_extent_mb(int initial_extent_mb) {
		this.initial_extent_mb = initial_extent_mb;
	}

	public int getMax_extents() {
		return max_extents;
	}

	public void setMax_extents(int max_extents) {
		this.max_extents = max_extents;
	}

	public int getNext_extent_mb() {
		return next_extent_mb;
	}

	public void setNext_extent_mb(int next_extent_mb) {
		this.next_extent_mb = next_extent_mb;
	}

	public int getPct_increase() {
		return pct_increase;
	}

	public void setPct_increase(int pct_increase) {
		this.pct_increase = pct_increase;
	}
	
	public int getMin_extent() {
		return min_extent;
	}

	public void setMin_extent(int min_extent) {
		this.min_extent = min_extent;
	}
	
	public String getTablespace_name() {
		return tablespace_name;
	}

	public void setTablespace_name(String tablespace_name) {
		this.tablespace_name = tablespace_name;
	}

	public List getDatafiles() {
		return datafiles;
	}

	public void setDatafiles(List datafiles) {
		this.datafiles = datafiles;
	}

}
