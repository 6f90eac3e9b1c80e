/*
 * Serializable data for opening a video in the player. Its five feature flags default to true, so
 * each feature is on unless turned off.
 */
package com.talvanix.core.model;

/**
 * 播放对象抽象对象
 * 
 *
 */
public class PlayerInfo extends BaseInfo{
	public String videoId;
	public String  title;    
	public String  imageUrl;
	public String  description;
	public String  playUrl;	
	public String	likeCode;		
	public String	userId;
	public int 		followStatus;	
	public String	dancetype;	
	public String	playPath;	
	public long duration; //播放时长
	
	/**
	 * Starts at -1, not 0.
	 */
	public int section = -1;
	
	public boolean fromInner=true;//是否从五道内部跳转至播放页面
	public boolean shareable=true;//是否需要分享按钮
	public boolean  cacheable=true;//是否需要缓存按钮
	public boolean  folderable=true;//是否需要文件夹按钮
	public boolean  hasMenu=true;//是否需要菜单
	
    public int   likeStatus;//喜欢状态
}
