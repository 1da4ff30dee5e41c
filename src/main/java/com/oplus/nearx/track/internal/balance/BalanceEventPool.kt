package com.oplus.nearx.track.internal.balance

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * @Description 对象线程安全池
 */
internal object BalanceEventPool : () -> ConcurrentLinkedQueue<BalanceEvent>  by {

    // 这里需要使用线程安全的
    ConcurrentLinkedQueue<BalanceEvent>()
}
