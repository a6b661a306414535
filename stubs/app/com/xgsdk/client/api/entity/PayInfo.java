/* Stand-in for the XG channel SDK: what a payment buys, for which player and role. Amounts are in fen. */
package com.xgsdk.client.api.entity;

public class PayInfo {
    private String uid, productId, productName, productDesc, productUnit, currencyName;
    private String roleId, roleName, roleLevel, roleVipLevel, serverId, zoneId, partyName;
    private String virtualCurrencyBalance, gameTradeNo;
    private int productQuantity, totalAmount, payAmount;

    public void setUid(String uid) { this.uid = uid; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setProductUnit(String productUnit) { this.productUnit = productUnit; }
    public void setProductQuantity(int productQuantity) { this.productQuantity = productQuantity; }
    public void setTotalAmount(int totalAmount) { this.totalAmount = totalAmount; }
    public void setPayAmount(int payAmount) { this.payAmount = payAmount; }
    public void setCurrencyName(String currencyName) { this.currencyName = currencyName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleVipLevel(String roleVipLevel) { this.roleVipLevel = roleVipLevel; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setVirtualCurrencyBalance(String balance) { this.virtualCurrencyBalance = balance; }
    public void setGameTradeNo(String gameTradeNo) { this.gameTradeNo = gameTradeNo; }

    public String getGameTradeNo() { return gameTradeNo; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public int getPayAmount() { return payAmount; }
    public int getProductQuantity() { return productQuantity; }
}
