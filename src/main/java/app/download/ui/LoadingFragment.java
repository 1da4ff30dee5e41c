/*
 * Placeholder screen that only inflates a fixed layout and logs when resumed, keeping no state or
 * view references.
 */
package app.download.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.oplus.otaui.enterprise.ui.EnterpriseDownloadActivity;
import ota.util.Logger;
public class LoadingFragment extends Fragment {

    @Override
    public final void onAttach(final Activity ac) {
        super.onAttach(ac);
        EnterpriseDownloadActivity activity = (EnterpriseDownloadActivity) ac;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstState) {
        return layoutInflater.inflate(2131493046, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("LoadingFragment", "onResume");
    }

    @Override
    public final String toString() {
        return "LoadingFragment{}";
    }
}
