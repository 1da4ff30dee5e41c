/*
 * Routes a Consumer call by kind: 0 passes a Boolean to AlertDialogBuilder.onBooleanChanged, 1
 * hands a WindowFeature to ResponsiveUIFeature.a, and any other kind invokes target as a
 * Function1.
 */
package app.dispatch

import com.garberex.component.responsiveui.ResponsiveUIFeature
import com.garberex.component.responsiveui.status.WindowFeature
import app.function.Function1
import java.util.function.Consumer

class CallbackDispatcher(val kind: Int, val target: Any) : Consumer<Any?> {
    override fun accept(arg: Any?) {
        // Target and argument are cast unchecked for each kind, so a wrong type, or a null
        // argument for kinds 0 and 1, throws when accept runs.
        when (kind) {
            0 -> AlertDialogBuilder.onBooleanChanged(target as AlertDialogBuilder, arg as Boolean)
            1 -> ResponsiveUIFeature.a(
                target as ResponsiveUIFeature,
                arg as WindowFeature
            )

            else -> (target as Function1<Any?, Any?>).invoke(arg)
        }
    }
}
