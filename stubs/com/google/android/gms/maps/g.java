// Stand-in for Google Maps' map fragment (support-library flavour): its view is an empty
// FrameLayout, and it hands its map to callbacks once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class g extends Fragment {
    private final List<e> pending = new ArrayList<e>();
    private c map;

    /** Get map async: at once if the view exists, otherwise when it has been created. */
    public void a(e callback) {
        if (getView() != null)
            callback.a(getMap());
        else
            pending.add(callback);
    }

    /** The map this fragment hands out. */
    public c getMap() {
        if (map == null)
            map = new c();
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<e> callbacks = new ArrayList<e>(pending);
        pending.clear();
        for (e callback : callbacks)
            callback.a(getMap());
    }
}
