/*
 * Callback interface through which app and package status changes are reported to listeners.
 */
package com.sec.android.tmserver.appmanager;

public interface IAppStatusListener {
  public void onAppStatusChange(String packageName,int currStatus);
  public void onPackageStatusChange(String packageName, String status, TMSAppInfo applicationInfo);
}
