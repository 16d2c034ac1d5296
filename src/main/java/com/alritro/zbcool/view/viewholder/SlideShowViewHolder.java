/*
 * Hosts a banner pager: the constructor connects an AutoAndInfiniteViewPager to a
 * SlideShowPagerAdapter and makes page scrolling drive the Indicator. Slides arrive through update
 * rather than bindData, which does nothing. Callers start and stop the pager's looping with
 * startLoop and stopLoop.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obtalio.lib.widget.AutoAndInfiniteViewPager;
import com.obtalio.lib.widget.Indicator;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.SlideShowData;
import com.alritro.zbcool.view.adapter.SlideShowPagerAdapter;

import java.util.List;

public class SlideShowViewHolder extends BaseViewHolder {
    public AutoAndInfiniteViewPager viewPager;
    public Indicator indicator;

    private SlideShowPagerAdapter mPagerAdapter;

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public SlideShowViewHolder(Context context, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_slide_show, null));
        mContext = context;
        // Both fields must be set before initViewPager, which hands them to the adapter.
        mOnClickListener = onClickListener;
        viewPager = (AutoAndInfiniteViewPager) itemView.findViewById(R.id.vp);
        indicator = (Indicator)itemView.findViewById(R.id.indicator);

        // Called last because it uses the viewPager and indicator found just above.
        initViewPager();
    }

    /**
     * Empty because the slides come from update(), so binding a bean does not change them.
     */
    @Override
    public void bindData(IBean data) {

    }

    private void initViewPager() {
        mPagerAdapter = new SlideShowPagerAdapter(mContext, mOnClickListener);
        viewPager.setAdapter(mPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing the fractional offset lets the indicator follow a drag between pages
                // instead of jumping only when a page is selected.
                indicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The adapter gets the new list first, then the indicator count is set to its size, then the
     * pager refreshes; three slides set the count to 3. data must not be null, since size() is
     * read.
     */
    public void update(List<SlideShowData> data) {
        mPagerAdapter.updateData(data);
        indicator.setCount(data.size());
        viewPager.notifyDataSetChanged();
    }

    public void startLoop() {
        viewPager.startLoop();
    }

    public void stopLoop() {
        viewPager.stopLoop();
    }
}
