/*
 * Reads the running app's package name, version code, version name and OS type at construction. A
 * failure anywhere in the lookup is swallowed, and any field not yet set keeps its default.
 */
package unnamed;

import android.content.pm.PackageInfo;

public final class AppInfo {
   public String packageName = "";
   public int versionCode = 0;
   public String versionName = "";
   public int osType;
   public String extraInfo = "";

   public AppInfo() {
      try {
         this.packageName = AppContext.getContext().getPackageName();

         PackageInfo pInfo = AppContext.getContext().getPackageManager().getPackageInfo(this.packageName, 0);
         this.versionCode = pInfo.versionCode;
         this.versionName = pInfo.versionName;
         this.osType = AppContext.getOsType();
         this.extraInfo = "";
      } catch (Throwable ignored) {
      }

   }
}
