/* Stand-in for the XG channel SDK: a role the game reports to the channel. */
package com.xgsdk.client.api.entity;

import java.util.Date;

public class RoleInfo {
    private String uid, serverId, serverName, zoneId, partyName, zoneName, roleId, roleName, roleLevel;
    private Date roleCreateTime;

    public void setUid(String uid) { this.uid = uid; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleCreateTime(Date roleCreateTime) { this.roleCreateTime = roleCreateTime; }

    @Override
    public String toString() {
        return "RoleInfo[uid=" + uid + ", server=" + serverId + " " + serverName + ", zone=" + zoneId + " " + zoneName
                + ", party=" + partyName + ", role=" + roleId + " " + roleName + ", level=" + roleLevel
                + ", created=" + roleCreateTime + "]";
    }
}
