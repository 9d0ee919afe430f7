package com.zalvidor.game;

interface IYidunAidlInterface {
    String getData();
    void setGuid(long guid);
    void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson);
    void setHTPImpIoctl(int gamePlayId, int sceneId);
    void startPay(String productId, String productName, String productPrice, String cpInfo);
    void finishPay(int payStatus);
    void serverFinishPay(String productId, String productName, String productPrice, String cpInfo, int payStatus);
    void login(String cpInfo);
    void createRole(String gameJson);
    void logout();
}
