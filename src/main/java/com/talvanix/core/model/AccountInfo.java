/*
 * Serializable account record holding account, id, name, gender and head.
 */
package com.talvanix.core.model;

public class AccountInfo extends BaseInfo{
	public String account;
	public String id;
	public String name;
	public String gender;
	public String head;
	
}
