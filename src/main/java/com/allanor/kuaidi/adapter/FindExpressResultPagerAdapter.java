/*
 * Pages through a list of ExpressInfo, creating one FindExpressRessultFragment per entry via
 * newInstance; the state-saving pager base class can destroy off-screen pages and call getItem
 * again to rebuild them.
 */
package com.allanor.kuaidi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.fragment.FindExpressRessultFragment;

import java.util.List;

public class FindExpressResultPagerAdapter extends FragmentStatePagerAdapter {
    private List<ExpressInfo> infos;
    public FindExpressResultPagerAdapter(FragmentManager context,List<ExpressInfo> infos) {
        super(context);
        this.infos = infos;
    }

    @Override
    public Fragment getItem(int position) {
        return FindExpressRessultFragment.newInstance(infos.get(position));
    }

    @Override
    public int getCount() {
        return infos.size();
    }
}
