/*
 * Shows three inflated feature pages in a ViewPager with one indicator dot per page, and lights
 * the dot of the selected page. The join button on the third page stores true under the current
 * version in the "feature" preferences, opens NorderioActivity and finishes this activity so back
 * does not return here.
 */
package com.norderio.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norderio.shop.util.VersionUtil;

/**
 * The feature pages shown on a version's first run. The join button on the last page records the
 * version in prefs "feature", which SplashActivity reads, and opens the home page.
 */
public class FeatureActivity extends Activity {

    private ImageView[] mDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once without a parent; the adapter adds and removes these same views rather
        // than inflating new ones.
        final View[] pages = {inflater.inflate(R.layout.feature_page_one, null),
                inflater.inflate(R.layout.feature_page_two, null),
                inflater.inflate(R.layout.feature_page_three, null)};
        // Dots are in page order, so index i of mDots matches pages[i] in lightDot.
        mDots = new ImageView[]{(ImageView) findViewById(R.id.page1),
                (ImageView) findViewById(R.id.page2), (ImageView) findViewById(R.id.page3)};

        // Looked up in the page view because the page is not attached to the activity's layout
        // yet, so findViewById on the activity would not find it.
        pages[2].findViewById(R.id.jion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the next screen opens.
                getSharedPreferences("feature", Context.MODE_PRIVATE).edit()
                        .putBoolean(VersionUtil.getVersion(getApplicationContext()), true).commit();
                startActivity(new Intent(FeatureActivity.this, NorderioActivity.class));
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Holds because instantiateItem returns the page view itself as the key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lightDot(position);
            }
        });
        // onPageSelected is not called for the starting page, so the first dot is lit here.
        lightDot(0);
    }

    /**
     * Lights the dot of the current page and dims the others.
     */
    private void lightDot(int position) {
        for (int i = 0; i < mDots.length; i++) {
            mDots[i].setImageResource(i == position
                    ? R.drawable.feature_pagecontrol_lighted : R.drawable.feature_pagecontrol);
        }
    }
}
