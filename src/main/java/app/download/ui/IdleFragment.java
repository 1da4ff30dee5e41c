/*
 * Idle screen showing an animation, a version label and a card view. onCreateView inflates the
 * layout and keeps the card and animation views. Each onResume sets the version typeface, picks
 * the day or night animation from the night bit of uiMode, starts it and applies the shared
 * typeface to the card. The host activity is kept from onAttach to onDetach for these resource and
 * typeface calls.
 */
package app.download.ui;

import com.oplus.common.OtaCommonUtil;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.otaui.enterprise.ui.EnterpriseDownloadActivity;
import ota.util.Logger;
public class IdleFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; onResume reads it, which lifecycle order allows
     * because it runs between the two.
     */
    private Activity hostActivity = null;
    private View rootView = null;
    private View cardView = null;
    private EffectiveAnimationView animationView = null;

    @Override
    public final void onAttach(final Activity ac) {
        super.onAttach(ac);
        hostActivity = ac;
        EnterpriseDownloadActivity activity = (EnterpriseDownloadActivity) ac;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("IdleFragment", "onResume");


        TextView versionName = rootView.findViewById(2131296819);
        versionName.setTypeface(Typeface.create( "sans-serif-medium", 0));
        if ((hostActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            animationView.setAnimation(2131689477);
        } else {
            animationView.setAnimation(2131689476);
        }

        animationView.playAnimation();
        OtaCommonUtil.applyTypeface(hostActivity, cardView);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstState) {
        Logger.d("IdleFragment", "onCreateView");
        rootView = layoutInflater.inflate(2131493045, container, false);
        cardView = rootView.findViewById(2131296335);
        animationView = rootView.findViewById(2131296348);
        rootView.findViewById(2131297009);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger.d("IdleFragment", "onDetach");
        hostActivity = null;

    }

    @Override
    public final String toString() {
        return "FragmentIdle{}";
    }
}
