package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// Block run by collectWithContextUndispatched: hands the collector straight to flowCollect.
internal suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched2(
    collector: FlowCollector<T>
) {
    // flowCollect runs in the caller's current context with no dispatch, so the collector is
    // invoked directly on the same coroutine.
    flowCollect(collector)
}
