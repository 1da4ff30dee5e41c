/*
 * Plain data holder for reminder settings split into a download phase and an install phase, each
 * with a version, notice and dialog intervals held as JSON arrays, and a cycle type and length.
 * All fields are public and mutable; they start as 0 or null until set.
 */
package ota.query;

import org.json.JSONArray;

/**
 * decription: 提醒策略
 **/
public final class ReminderStrategy {
    //提醒方式
    public int remindType;
    //新包下载版本
    public String remindDownloadVersion;
    //下载阶段通知提醒间隔
    public JSONArray downloadNoticeInterval;
    //下载阶段弹窗提醒间隔
    public JSONArray downloadDialogInterval;
    //下载阶段提醒周期类型
    public String downloadCycleReminderType;
    //下载阶段提醒周期
    public int downloadCycleReminderInterval;

    //新包安装版本
    public String remindInstallVersion;
    //安装阶段通知提醒间隔
    public JSONArray installNoticeInterval;
    //安装阶段弹窗提醒间隔
    public JSONArray installDialogInterval;
    //安装阶段提醒周期类型
    public String installCycleReminderType;
    //安装阶段提醒周期
    public int installCycleReminderInterval;

    @Override
    public String toString() {
        // Joins every field into one line for logging; JSONArray fields print as their JSON text
        // and unset references print as null.
        return "remindType=" + remindType +
                ", remindDownloadVersion=" + remindDownloadVersion +
                ", downloadNoticeInterval=" + downloadNoticeInterval +
                ", downloadDialogInterval=" + downloadDialogInterval +
                ", downloadCycleReminderType=" + downloadCycleReminderType +
                ", downloadCycleReminderInterval=" + downloadCycleReminderInterval +
                ", remindInstallVersion=" + remindInstallVersion +
                ", installNoticeInterval=" + installNoticeInterval +
                ", installDialogInterval=" + installDialogInterval +
                ", installCycleReminderType=" + installCycleReminderType +
                ", installCycleReminderInterval=" + installCycleReminderInterval;
    }
}
