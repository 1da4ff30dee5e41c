/*
 * Each call to this singleton returns a new, empty CopyOnWriteArraySet of Long values.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import java.util.concurrent.CopyOnWriteArraySet

internal object TrackCommonDaoImplAppIdsCache2 : ()-> CopyOnWriteArraySet<Long> by { CopyOnWriteArraySet() }
