/*
 * Playback record saved through ORMLite in the playRecord table, with each annotated public field
 * stored as a column.
 */
package com.talvanix.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 播放纪录;
 */
@DatabaseTable(tableName="playRecord")
public class PlayRecordInfo extends BaseInfo {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(generatedId=true)
	public int id;
	
	@DatabaseField
	public String userId;
	@DatabaseField
	public String deviceNum;
	@DatabaseField
	public String vid;
	@DatabaseField
	public long playTime;
	/**
	 * This field has no DatabaseField annotation, so it is not stored and is always 1 after
	 * loading.
	 */
	public int osType = 1;
	@DatabaseField
	public String osVersion;
	@DatabaseField
	public String device;
	@DatabaseField
	public String appVersion;
	@DatabaseField
	public String netType;
	@DatabaseField
	public long netSpeedServer;
	@DatabaseField
	public long netSpeedClient;
	@DatabaseField
	public long beginTime;
	@DatabaseField
	public long endTime;
	@DatabaseField
	public long playDuration;
	@DatabaseField
	public long duration;
	
	@DatabaseField
	public int playStatus;
}
