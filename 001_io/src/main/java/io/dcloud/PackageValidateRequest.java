/*
 * Plain data holder for a packaging request, with public fields and no logic. It has per-platform
 * and per-device enable flags plus the iOS and Android signing settings that Args also carries.
 * Booleans default to false and strings to null until a caller sets them.
 */
package io.dcloud;

public class PackageValidateRequest {

    public String  project;
    public String  projectNature;

    // ios打包-------
    public boolean iosEnable;                 // ios打包是否启用
    public boolean androidEnable;             // android打包是否启用

    public boolean ipadEnable;             // ipad打包是否启用
    public boolean iphoneEnable;             // iphone打包是否启用

    // [ios证书设置]
    public boolean iosCertEnable;             // 是否启用证书配置
    public String  iosAppID;                  // Apple开发者帐号创建应用生成的APPID
    public String  iosProfile;                // mobileprovision描述文件路径
    public String  iosCertfile;               // p12格式私钥证书文件路径
    public String  iosCertPassword;           // 私钥证书的密码


    // [Android证书设置]
    public boolean androidCertEnable;         // 是否启用证书配置
    public String  androidPackageName;
    public String  androidCertAlias;          // 证书别名
    public String  androidCertfile;           // 私钥证书文件路径
    public String  androidCertPassword;       // 私钥证书密码
}
