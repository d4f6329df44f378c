/*
 * Pages through a fixed set of five tutorial images. It creates a fresh viewpager_childview page
 * for each position the ViewPager asks for and removes that page again when the pager destroys it.
 */
package com.kd.SmartTok.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.kd.SmartTok.R;

public class Viewpager_help_40d_Adapter extends PagerAdapter {
    /**
     * Page order follows this array, and getCount returns its length, so adding an id adds a page.
     */
    private static final int[] tutorialImageResourceIds = new int[]{
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial7,
            R.drawable.tutorial8,
            R.drawable.tutorial9,
    };

    LayoutInflater inflater;

    public Viewpager_help_40d_Adapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return tutorialImageResourceIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so a view matches its key only
        // when both are the same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.viewpager_childview, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_viewpager_childimage);
        imageView.setImageResource(tutorialImageResourceIds[position]);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }
}
