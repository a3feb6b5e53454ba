package com.valmeto.installer.constraintManagement.bean;

/**
 * This class holds information about a trigger.
*/
public class TriggerBean {

	/** Name of the trigger.
	 */
	private String triggerName;
	
	/** Name of the table the trigger is on.
	 */
	private String tableName;
	
	public String getTriggerName() {
		return triggerName;
	}
	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
