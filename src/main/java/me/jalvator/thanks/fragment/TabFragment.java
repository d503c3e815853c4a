/*
 * Builds a tab page that hosts one child fragment chosen by the integer "type" argument: 1 diary,
 * 2 shop list, 3 thanks list, 4 notice list, 5 personal page. onCreateView replaces BaseFragment's
 * page frame with its own layout and adds the matching child under a fixed tag. haveUnreadNotice
 * and refreshTeam find that child again by the same tag and forward the call to it, so the tags in
 * the two places must stay in step. An unknown type shows an empty container and ignores both
 * calls.
 */
package me.jalvator.thanks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.jalvator.thanks.R;
import me.jalvator.thanks.fragment.diary.DiaryListFragment;
import me.jalvator.thanks.fragment.noticelist.NoticeListFragment;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.fragment.shopList.ShopListFragment;
import me.jalvator.thanks.fragment.thankslist.ThanksListFragment;

public class TabFragment extends BaseFragment {
    /**
     * Read from the arguments on every view creation, a restored one included.
     */
    int type = 0;

    /**
     * The base onCreateView is not called, so this page has no BaseFragment header, content or
     * loading containers, only the R.id.container child host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("TabFragment onCreateView");
        View v = inflater.inflate(R.layout.fragment_tab, container, false);

        // Turning loading off keeps BaseFragment.onResume from starting the overlay, whose
        // containers this layout does not provide.
        setLoadingEnable(false);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a tab created without "type" falls to
        // the default case.
        if (args != null)
            type = args.getInt("type");
        // After recreation the child FragmentManager restores its children itself, so they are
        // added only on a fresh creation.
        if (savedInstanceState == null) {
            Fragment fragment;
            Fragment childFragment;
            switch (type) {

                case 1:
                    //thanks diary
                    childFragment = getChildFragmentManager().
                            findFragmentByTag("thanks_diary");
                    // The tag lookup also guards against adding a second child when a view is
                    // created again, for example after returning from the back stack.
                    if (childFragment == null) {
                        childFragment = new DiaryListFragment();

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        // The tag given here is the key haveUnreadNotice and refreshTeam use to
                        // find this child later.
                        transaction.add(R.id.container, childFragment, "thanks_diary");
                        transaction.commit();
                    }
                    break;
                case 2:
                    childFragment = getChildFragmentManager().
                            findFragmentByTag("shop_top");
                    if (childFragment == null) {
                        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

                            @Override
                            public void onBackStackChanged() {

                            }
                        });

                        // The shop list child is tagged "shop_top", the name used for type 2 in
                        // the forwarding methods below.
                        fragment = new ShopListFragment();

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(R.id.container, fragment, "shop_top");
                        transaction.commit();

                    }
                    break;
                case 3:
                    //thanks list
                    childFragment = getChildFragmentManager().
                            findFragmentByTag("thanks_top");
                    if (childFragment == null) {
                        childFragment = new ThanksListFragment();

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(R.id.container, childFragment, "thanks_top");
                        transaction.commit();
                    }
                    break;
                case 4:
                    //notice list
                    childFragment = getChildFragmentManager().
                            findFragmentByTag("notice_top");
                    if (childFragment == null) {
                        childFragment = new NoticeListFragment();

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(R.id.container, childFragment, "notice_top");
                        transaction.commit();
                    }
                    break;
                case 5:
                    childFragment = getChildFragmentManager().
                            findFragmentByTag("personal_top");
                    if (childFragment == null) {
                        childFragment = new PersonalFragment();

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(R.id.container, childFragment, "personal_top");
                        transaction.commit();
                    }
                    break;
                default:
                    break;
            }


        }
        return v;
    }

    /**
     * Left empty so BaseFragment.refreshTheme does not skin leftBtn, which this container never
     * sets; each child themes its own buttons.
     */
    @Override
    public void leftThemeRefresh() {

    }

    /**
     * Forwards to the child that onCreateView added for this type; the lookup returns null if that
     * child is absent, and casting requires every child to extend BaseFragment.
     */
    @Override
    public void haveUnreadNotice(boolean isHave) {
        switch (type) {

            case 1:
                //thanks diary
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("thanks_diary")).haveUnreadNotice(isHave);
                break;
            case 2:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("shop_top")).haveUnreadNotice(isHave);
                break;
            case 3:
                //thanks list
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("thanks_top")).haveUnreadNotice(isHave);
                break;
            case 4:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("notice_top")).haveUnreadNotice(isHave);
                break;
            case 5:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("personal_top")).haveUnreadNotice(isHave);
                break;
            default:
                break;
        }
    }

    /**
     * Same tag-based forwarding as haveUnreadNotice; the child's refreshTeam then posts
     * refreshSpinnerTeam to the main thread.
     */
    @Override
    public void refreshTeam() {
        switch (type) {

            case 1:
                //thanks diary
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("thanks_diary")).refreshTeam();
                break;
            case 2:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("shop_top")).refreshTeam();
                break;
            case 3:
                //thanks list
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("thanks_top")).refreshTeam();
                break;
            case 4:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("notice_top")).refreshTeam();
                break;
            case 5:
                ((BaseFragment) getChildFragmentManager().
                        findFragmentByTag("personal_top")).refreshTeam();
                break;
            default:
                break;
        }
    }

}
