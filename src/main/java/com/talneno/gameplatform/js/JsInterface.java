package com.talneno.gameplatform.js;

public interface JsInterface {
    /**
     * 已安装游戏列表
     * @param params
     */
    void installedGame(String params);

    /**
     * 下载游戏
     * @param params
     */
    void downloadGame(String params);

    /**
     * 打开游戏
     * @param params
     */
    void openGame(String params);

    /**
     * 设置导航条b标题
     * @param params
     */
    void setNavigationTitle(String params);

    /**
     * 关闭WebView
     */
    void closeWebView();

    void route(String params);

    void print(String params);

    void transferConfig(String params);

    void getCurrentUser(String params);

    ///app实现 获取版本
    void getAPPVersion(String params);

    ///app实现 获取app名称国际化 手动匹配
    void getAppName(String params);

    ///app实现 获取当前国家或地区和语言
    void getAPPLanguage(String params);

    ///app实现 获取图片或拍照
    void takePhoto(String params);

}
