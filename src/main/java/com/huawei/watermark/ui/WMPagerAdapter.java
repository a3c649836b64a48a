/*
 * Supplies a pager with watermark views built by WMManager, counting them through WMFileProcessor
 * for the manager's token unless the count is forced to zero. Positions can be mirrored so the
 * pager shows watermarks in reverse order. Both instantiateItem and destroyItem map the pager
 * position through getPosition before asking the manager to build or release a watermark.
 */
package com.huawei.watermark.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.watermark.manager.WMManager;
import com.huawei.watermark.ui.baseview.viewpager.WMBasePagerAdapter;
import com.huawei.watermark.wmdata.WMFileProcessor;

import javax.annotation.Nonnull;

public class WMPagerAdapter extends WMBasePagerAdapter{
    private Context context;
    private WMManager wmManager;
    private WMPager wmPager;
    private boolean isReverse = false;

    private boolean isCountZero;

    public WMPagerAdapter(Context context,WMManager wmManager,WMPager wmPager,boolean isCountZero){
        this.context = context;
        this.wmManager = wmManager;
        this.wmPager = wmPager;
        this.isReverse = false;
        this.isCountZero = isCountZero;
    }

    @Override
    public int getCount() {
        // A true isCountZero empties the pager without querying stored watermark data.
        int count = isCountZero ? 0 : WMFileProcessor.getInstance().getNowTypeWMCount(context,wmManager.getToken());;
        return count;
    }

    public void setIsCountZero(boolean isCountZero){
        this.isCountZero = isCountZero;
    }

    public boolean getIsCountZero(){
        return this.isCountZero;
    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if( container != null ) {
            if( object instanceof View ) {
                container.removeView((View)object);
            }
        }


       // The view is removed first, and only then is the index mapped. A negative index, which
       // reversal gives when position is at or past the count, releases nothing, and neither does
       // the watermark the pager currently shows.
       position = getPosition(position);
       if(position >= 0 && position != wmPager.getCurrentItemIfNeedReverse()) {
            wmManager.destroyWaterMark(position);
        }
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@Nonnull ViewGroup container, int position) {
        position = getPosition(position);
        View view = wmManager.getWaterMark(position);
        // Index 0 places the new page beneath views already in the container.
        container.addView(view,0);
        return view;
    }

    public void setBeReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    public int getPosition(int position) {
        // With a count of 5 and reversal on, position 0 maps to 4 and 4 maps to 0. The count is
        // re-read on each call, so a changed count shifts the mapping.
        return isReverse ? getCount() - 1 - position : position;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2: no stable position, so pages are always recreated on data change
        return -2;
    }

}
