/*
 * Invoking this only delegates to loadStdId on the wrapped info.
 */
package com.oplus.nearx.track.internal.common.content

/**
 * @Description 获取设备ID对象
 */
internal class DefaultApkBuildInfoGetStdId(
        private val info: DefaultApkBuildInfo
) : () -> Unit by {
    info.loadStdId()
}
