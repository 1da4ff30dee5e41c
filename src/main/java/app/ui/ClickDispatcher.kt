package app.ui

import android.view.View
import app.ota.select.OtaFeatureSelectFragment
import com.garberex.appcompat.emptypage.COUIEmptyStatusPage
import com.customer.feedback.sdk.activity.FeedbackActivity
import app.dialog.ConfirmDialog

/**
 * Kind selects the action; any value other than 0, 1 or 2 casts target to ConfirmDialog.
 */
class ClickDispatcher(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // A click on the empty page only checks the target's type.
            0 -> target as COUIEmptyStatusPage
            1 -> FeedbackActivity.c(target as FeedbackActivity, view)
            // This finishes the fragment's activity, not the fragment itself.
            2 -> (target as OtaFeatureSelectFragment).requireActivity().finish()
            else -> {
                val dialog = target as ConfirmDialog
                // The confirm callback runs before the dialog is dismissed.
                dialog.callback.onConfirm()
                dialog.dismiss()
            }
        }
    }
}
