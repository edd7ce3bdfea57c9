/*
 * Version-update reply holder whose getters return the public fields unchanged. AppVersionFragment
 * hands it to UpdateManager, which compares the version strings.
 */
package com.fenrevan.finaassistant.entity;

/**
 * 版本更新信息：低于 MinVersion 强制更新，低于 MaxVersion 可选更新，Url 为新版安装包地址
 */
public class UpdateApp {

    public String MinVersion;
    public String MaxVersion;
    public String Url;

    public String getMinVersion() {
        return MinVersion;
    }

    public String getMaxVersion() {
        return MaxVersion;
    }

    public String getUrl() {
        return Url;
    }
}
