/*
 * Fragment whose view is only the placeholder layout, inflated against the container without
 * attaching it, since the fragment manager adds the view itself.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;

import res.Layouts;

public class PlaceholderFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.placeholder_fragment, container, false);
        return view;
    }
}
