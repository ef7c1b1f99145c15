/* Stand-in for the update service's SDK: see BDAutoUpdateSDK. A downloaded newer version. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
