/*
 * Holds the text fields of an upgrade description and renders them as a fixed key=value string.
 */
package ota.query;

/**
 * Description: The info of OTA upgrade description
 */
public final class DescriptionInfo {
    /**
     * update description
     */
    public String description;
    public String timestampH5;
    public String versionTypeH5;
    public String firstTitle;

    @Override
    public String toString() {
        // Only description, timestampH5, versionTypeH5 and firstTitle vary; every other key is a
        // literal null or 0, and a null field prints as "null".
        return "name=null, type=0, wipe=0, newVersion=null, size=0, md5=null, auto_download_url=null, user_download_url=null, romVersion=null, description="
                + description
                + ", recommonad=null, share=null, latestNews=null, noticeType=0, googlePatchLevel=0, needDataSpace=0, osVersion=null, androidVersion=null, timestampH5="
                + timestampH5 + ", versionTypeH5=" + versionTypeH5 + ", firstTitle=" + firstTitle;
    }
}
