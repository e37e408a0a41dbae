/*
 * Shows a list of ImageInfo in a swipeable pager opened at a given position, with a back button
 * that removes the fragment. The list and the position travel in the argument bundle under "data"
 * and "position", so newInstance is the way to build it.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loldolls.onlinephotoeditor.camera.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment {

    public static FullscreenFragment newInstance(ArrayList<ImageInfo> data, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", data);
        args.putInt("position", position);
        FullscreenFragment fragment = new FullscreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.vpg_fullscreen_img);
        rootView.findViewById(R.id.imb_fullscreen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        Bundle data = getArguments();
        // Without arguments the pager gets no adapter and shows nothing.
        if (data != null) {
            int pos = data.getInt("position");
            ArrayList<ImageInfo> list = data.getParcelableArrayList("data");
            pager.setAdapter(new FullscreenPagerAdapter(this.getActivity(), list));
            pager.setCurrentItem(pos);
        }
        return rootView;
    }

    public void removeSelf() {
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state.
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
