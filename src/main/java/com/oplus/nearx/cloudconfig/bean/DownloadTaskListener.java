package com.oplus.nearx.cloudconfig.bean;

/**
 * Trace of one config module's download (handed along with the entity provider of the module).
 */
public class DownloadTaskListener {
}
