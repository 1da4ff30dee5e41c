package app.sota;

import app.download.StringBuildHelper;

public final class InstallRecordAppBean {
    /**
     * Fields start at empty strings and -1000, which InstallResultCodes maps to "default_state",
     * so an unset record is distinguishable from a success (0).
     */
    public String mPackageName = "";
    public String mInstallType = "";
    public String mPath = "";
    public int mResult = -1000;
    public String mErrorMsg = "";

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallRecordAppBean{ mPackageName=");
        sb.append(this.mPackageName);
        sb.append(", mInstallType=");
        sb.append(this.mInstallType);
        sb.append(", mPath=");
        sb.append(this.mPath);
        sb.append(", mResult=");
        sb.append(this.mResult);
        sb.append(", mErrorMsg=");
        return StringBuildHelper.appendTwoStrings(sb, this.mErrorMsg, " }");
    }
}
