/*
 * Mutable record of one app install attempt, used for logging through toString.
 */
package app.sota;

import app.download.StringBuildHelper;

public final class InstallRecordAppBean {
    public String packageName = "";
    public String installType = "";
    public String path = "";
    /**
     * -1000 is the code InstallResultCodes labels default_state, so a record that was never
     * updated reads that way; SuccessResultPredicate matches only 0.
     */
    public int result = -1000;
    public String errorMsg = "";

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallRecordAppBean{ mPackageName=");
        sb.append(this.packageName);
        sb.append(", mInstallType=");
        sb.append(this.installType);
        sb.append(", mPath=");
        sb.append(this.path);
        sb.append(", mResult=");
        sb.append(this.result);
        sb.append(", mErrorMsg=");
        return StringBuildHelper.appendTwoStrings(sb, this.errorMsg, " }");
    }
}
