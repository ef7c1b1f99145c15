/* Stand-in for the update service's SDK: see BDAutoUpdateSDK. A newer version's details. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
