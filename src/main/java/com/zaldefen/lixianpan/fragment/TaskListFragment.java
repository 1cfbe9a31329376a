/*
 * Shows a tab strip above a ViewPager2 with four pages: downloading, downloaded, offline in
 * progress and offline finished. ScreenSlidePagerAdapter creates the page fragment for each
 * position, and TabLayoutMediator labels the tabs from tabTexts by the same position, so both
 * mappings must keep the same order. The two string arguments from newInstance are saved in the
 * Bundle and read back into fields in onCreate.
 */
package com.zaldefen.lixianpan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zaldefen.lixianpan.R;

public class TaskListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Used as the adapter's item count and to size the offscreen limit; tabTexts has exactly this
     * many entries.
     */
    private static final int NUM_PAGES = 4;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;

    private String mParam1;
    private String mParam2;

    public TaskListFragment() {

    }


    public static TaskListFragment newInstance(String param1, String param2) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created through the public constructor instead
        // of newInstance, so the fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // A limit of NUM_PAGES - 1 = 3 pages on each side keeps all four pages alive once created,
        // so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(NUM_PAGES - 1);
        // Order must match createFragment: index 0 is DownloadIngFragment, 1
        // DownloadCompleteFragment, 2 LiXianFailFragment, 3 LiXianSuccessFragment.
        String tabTexts[] = new String[]{"下载中", "已下载", "离线中", "已完成"};
        // attach links the tab selection and the pager scrolling in both directions and calls
        // onConfigureTab once per page.
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(tabTexts[position]);
                    }
                }
        ).attach();
        return view;
    }

    /**
     * FragmentStateAdapter asks for positions 0 to getItemCount() - 1, so with NUM_PAGES at 4 only
     * the first four branches of createFragment are requested.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new DownloadIngFragment();
            } else if (position == 1) {
                return new DownloadCompleteFragment();
            } else if (position == 2) {
                return new LiXianFailFragment();
            } else if (position == 3) {
                return new LiXianSuccessFragment();
            } else {
                return new OrderPublishedFragment();
            }
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }

}
