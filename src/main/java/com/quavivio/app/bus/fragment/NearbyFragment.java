/*
 * Hosts the two nearby pages, posts and people, in a ViewPager driven by a title indicator.
 * initViews builds the pager, the indicator and both child fragments once per inflated view. The
 * page-change listener keeps the indicator's underline, selected title and arrow icon in step with
 * swipes. Tapping the people title while that page is already shown opens a gender filter popup;
 * the choice is pushed into the people fragment and echoed in the title. Visibility changes and
 * refresh requests from outside are forwarded to the children.
 */
package com.quavivio.app.bus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActionItem;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PopupMenuHelper;
import com.quavivio.app.bus.widget.MyFragmentPagerAdapter;
import com.zhy.view.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class NearbyFragment extends Fragment implements RequestService.ResponseCallback {
    /**
     * Argument key for the index passed to newInstance; onCreate reads it back and getIndex
     * exposes it.
     */
    public static final String EXTRA_INDEX = "extra_index";

    private SimpleViewPagerIndicator indicator;
    private ViewPager pager;

    /**
     * Kept across view destruction so onCreateView can hand back the same view, with its pager and
     * indicator state, instead of inflating again.
     */
    public View contentView;
    /**
     * Pages in pager order: index 0 is the post list and index 1 the people list. The title click,
     * arrow and refresh code all rely on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment postFragment = null;
    private Fragment peopleFragment = null;

    private int index;

    public RequestService dataService;

    /**
     * The index travels in a Bundle so it survives the system recreating the fragment through its
     * no-argument constructor.
     */
    public static NearbyFragment newInstance(int index) {
        NearbyFragment fragment = new NearbyFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(EXTRA_INDEX);
        }

        // The service is a shared instance; registering here pairs with unregisterCallback in
        // onDestroy, so the service stops calling a destroyed fragment.
        dataService = RequestService.getInstance(getContext());
        dataService.registerCallback(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is detached from its old container
        // before it is returned again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            // Inflating with a null root ignores the layout root's own layout params. initViews
            // runs only on this first inflation.
            contentView = inflater.inflate(R.layout.fragment_community_nearby, null);
            initViews();
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataService != null) {
            dataService.unregisterCallback(this);
        }
    }

    private void initViews() {
        pager = (ViewPager) contentView.findViewById(R.id.viewPager);
        indicator = (SimpleViewPagerIndicator) contentView.findViewById(R.id.pageIndicator);

        indicator.setViewPager(pager);
        indicator.setParams(getResources().getDimensionPixelSize(R.dimen.text_l), AppUtils.getColorSafe(R.color.color_main)
                , AppUtils.getColorSafe(R.color.topic_name_color), getResources().getDimensionPixelSize(R.dimen.space_12x));

        indicator.setTitles(new String[]{getString(R.string.fragment_title_nearby_post), getString(R.string.fragment_title_nearby_people)});
        setupTitleClickListener();

        // Clearing first keeps the list at exactly two entries if initViews runs again. Child
        // instances that already exist are reused rather than recreated.
        fragments.clear();
        if (postFragment == null) {
            postFragment = NearbyPostFragment.newInstance( );
        }
        if (peopleFragment == null) {
            peopleFragment = NearbyPeopleFragment.newInstance();
        }
        fragments.add(postFragment);
        fragments.add(peopleFragment);
        pager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // With two pages, a limit of two keeps both child fragments and their views alive while
        // swiping.
        pager.setOffscreenPageLimit(fragments.size());
        pager.addOnPageChangeListener(new NearbyPageChangeListener());
    }

    /**
     * Can be called by the outer pager before onCreate or onCreateView, which is why each child is
     * null-checked. Both children receive the same flag, and each still waits for its own
     * visibility hint before loading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (postFragment != null) {
            ((NearbyPostFragment)postFragment).setPageActive(isVisibleToUser);
        }
        if (peopleFragment != null) {
            ((NearbyPeopleFragment)peopleFragment).setPageActive(isVisibleToUser);
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void callback(Response response) {

    }

    protected class NearbyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the indicator underline along with the swipe; positionOffset runs from 0 to 1
            // between position and position + 1.
            indicator.scroll(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // On page 1 the title arrow reappears pointing down; on page 0 it is cleared.
            updateTitleImage(position);
            indicator.changeTitleSelectedState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setupTitleClickListener() {
        indicator.setTitleClickListener(new SimpleViewPagerIndicator.OnTitleClickListener() {
            @Override
            public void onClicked(int index) {
                // A tap on the people title switches pages only when another page is shown.
                // Tapping it again on page 1 flips the arrow up and opens the filter instead.
                if (index == 1) {
                    if (pager.getCurrentItem() == 1) {
                        indicator.setTitleImage(index, R.drawable.arrow_up);
                        showFilterPopup();
                        return;
                    }
                }
                pager.setCurrentItem(index);
            }
        });
    }

    /**
     * The three items (all, female, male) each set the people fragment's gender filter and rename
     * its title. The popup anchors on contentView, and the dismiss listener turns the arrow back
     * down however the popup closes.
     */
    private void showFilterPopup() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        items.add(new ActionItem(R.string.nearby_all, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peopleFragment != null) {
                    ((NearbyPeopleFragment)peopleFragment).setGenderFilter(NearbyPeopleFragment.GENDER_ALL);
                    updateTitleText(NearbyPeopleFragment.GENDER_ALL);
                }
            }
        }));
        items.add(new ActionItem(R.string.nearby_female, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peopleFragment != null) {
                    ((NearbyPeopleFragment)peopleFragment).setGenderFilter(NearbyPeopleFragment.GENDER_FEMALE);
                    updateTitleText(NearbyPeopleFragment.GENDER_FEMALE);
                }
            }
        }));
        items.add(new ActionItem(R.string.nearby_male, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peopleFragment != null) {
                    ((NearbyPeopleFragment)peopleFragment).setGenderFilter(NearbyPeopleFragment.GENDER_MALE);
                    updateTitleText(NearbyPeopleFragment.GENDER_MALE);
                }
            }
        }));

        PopupMenuHelper.showPopupMenu(getContext(), contentView, R.string.nearby_desc_title, items, true,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        indicator.setTitleImage(1, R.drawable.arrow_down);
                    }
                });
    }

    /**
     * Maps a gender value to the page 1 title: GENDER_ALL 0 restores the plain people title,
     * GENDER_MALE 1 shows the male title and GENDER_FEMALE 2 the female title. Any other value
     * leaves the title unchanged.
     */
    private void updateTitleText(int index) {
        if (index == 0) {
            indicator.setTitleText(1, getString(R.string.fragment_title_nearby_people));
        } else if (index == 1) {
            indicator.setTitleText(1, getString(R.string.fragment_title_nearby_male));
        } else if (index == 2) {
            indicator.setTitleText(1, getString(R.string.fragment_title_nearby_female));
        }
    }

    /**
     * Page 0 clears the people title's icon by passing resource 0; page 1 shows the down arrow
     * that signals the filter menu.
     */
    private void updateTitleImage(int position) {
        if (position == 0) {
            indicator.setTitleImage(1, 0);
        } else if (position == 1) {
            indicator.setTitleImage(1, R.drawable.arrow_down);
        }
    }

    /**
     * Needs the view to exist, since pager is only assigned in initViews. Page 0 starts a
     * pull-down refresh of posts; page 1 re-requests people with the current gender filter.
     */
    public void refreshCurrentPage() {
        int index = pager.getCurrentItem();
        if (index == 0 && postFragment != null) {
            ((NearbyPostFragment)postFragment).startRefresh();
        } else if (index == 1 && peopleFragment != null) {
            ((NearbyPeopleFragment)peopleFragment).refreshList();
        }
    }
}
