package com.taldador.huaweibranch.payManager;

/**
 * Plain holder with public fields and no checks; anything the caller leaves unset stays null or
 * zero.
 */
public class huaweiBranchOrderInfo {
    //游戏订单号
    public String oid;
    //运营商计费点编号
    public String adPayId;
    //购买商品金额（人民币元RMB）
    public double rmb;
    //购买商品金额（doller）
    public double doller;
    public int orderNumber;
    //产品 ID
    public String payCode;
    //玩家 id
    public String playerId;
    //玩家游戏昵称
    public String playerName;
    //玩家游戏等级
    public String playerLevel;
    //玩家游戏 VIP 等级
    public String playerVipLevel;
    //游戏服务器 id
    public String serverId;
    //游戏服务器名字
    public String serverName;

    public huaweiBranchOrderInfo() {

    }

}
