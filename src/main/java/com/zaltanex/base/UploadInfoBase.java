package com.zaltanex.base;

/**
 *  Description: 上传的角色信息
 */

public class UploadInfoBase {
	/**
	 * A plain data holder whose public fields start at Java defaults, either 0 or null.
	 */
	public int role_infostate;				//角色所处信息状态, 1:游戏角色选择界面; 2:创建或删除角色界面; 3:进入游戏界面; 4:等级提升
	public int role_serverid;				//角色所在游戏服务器id
	public String role_servername;			//角色所在游戏服务器名称
	public String role_id;					//角色id
	public String role_name;				//角色名称
	public int role_level;					//角色等级
	public long role_balance;				//游戏币余额（元宝、钻石等) 默认是0
	public String role_vip;					//角色vip等级
	public String role_userparty;			//角色所在帮派
}
