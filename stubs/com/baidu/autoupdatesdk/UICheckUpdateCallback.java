/* Stand-in for the update service's SDK: see BDAutoUpdateSDK. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
