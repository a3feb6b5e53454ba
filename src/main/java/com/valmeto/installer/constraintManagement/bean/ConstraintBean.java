package com.valmeto.installer.constraintManagement.bean;

/**
 * This class holds information about a Tid_Key_Constraint.
*/
public class ConstraintBean implements Comparable<ConstraintBean>{

	/** Name of the Tid_Key_Constraint.
	 */
	private String constraintName;
	
	/** Name of the table or applies to.
	 */
	private String constraintTableName;
	
	/** Owner of the constraint.
	 */
	private String constraintOwner;
	
	/** What kind of a constraint this is.
	 */
	private int constraintType;
	
	/** Name of the referred constraint (applicable for FK).
	 */
	private String rConstaintName;
	
	/** Owner of the referred constraint (applicable for FK) 
	 */
	private String rConstraintOwner;
	
	public String getConstraintName() {
		return constraintName;
	}
	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}
	public String getConstraintTableName() {
		return constraintTableName;
	}
	public void setConstraintTableName(String constraintTableName) {
		this.constraintTableName = constraintTableName;
	}
	public String getConstraintOwner() {
		return constraintOwner;
	}
	public void setConstraintOwner(String constraintOwner) {
		this.constraintOwner = constraintOwner;
	}
	public String getrConstaintName() {
		return rConstaintName;
	}
	public void setrConstaintName(String rConstaintName) {
		this.rConstaintName = rConstaintName;
	}
	public String getrConstraintOwner() {
		return rConstraintOwner;
	}
	public void setrConstraintOwner(String rConstraintOwner) {
		this.rConstraintOwner = rConstraintOwner;
	}
	public int getConstraintType() {
		return constraintType;
	}
	public void setConstraintType(int constraintType) {
		this.constraintType = constraintType;
	}
	
	/**
	 * Orders beans by constraintType, highest first; names and owners are ignored, so different
	 * constraints of equal type compare as 0.
	 */
	@Override
	public int compareTo(ConstraintBean cb) {
		int constraintTypeB = cb.getConstraintType();
		// E.g. this type 1, other type 3: 3 - 1 = 2, so this bean sorts after the other.
		return constraintTypeB   - constraintType ; 
	}
	
	
	
}
