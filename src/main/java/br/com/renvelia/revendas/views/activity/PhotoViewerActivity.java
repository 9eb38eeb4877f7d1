/*
 * Pages through a vehicle's photos with a dot indicator, opening on the photo the caller chose.
 * The Vehicle object and the starting index arrive as intent extras under the two public key
 * constants. The adapter built from that vehicle drives both the pager and the indicator.
 */
package br.com.renvelia.revendas.views.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.PhotoPagerAdapter;
import br.com.renvelia.revendas.model.Vehicle;

import com.rd.PageIndicatorView;

public class PhotoViewerActivity extends BaseActivity {

    /**
     * Key names callers use when building the intent. When photoPositionExtra is absent, the start
     * position is 0.
     */
    public static String vehicleExtra = "vehicle_obj";
    public static String photoPositionExtra = "photo_position";

    private ViewPager viewPager;
    private Toolbar toolbar;
    private Vehicle vehicle;
    private PageIndicatorView pageIndicator;
    private int photoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photos_viewer);
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so without the vehicle it returns here, before
        // the view setup below.
        if(getIntent().hasExtra(vehicleExtra)) {
            vehicle = (Vehicle) getIntent().getExtras().get(vehicleExtra);
            photoPosition = getIntent().getIntExtra(photoPositionExtra, 0);
        } else {
            finish();
            return;
        }
        initViews();
        setupViews();
    }

    public void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.viewPager = findViewById(R.id.view_pager);
        this.pageIndicator = findViewById(R.id.piv_photo_viewer);
    }

    public void setupViews() {
        setupToolbar(toolbar, "FOTOS");
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, vehicle);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // The indicator count is taken from the adapter, so there is one dot per page of photos.
        pageIndicator.setCount(adapter.getCount());
        pageIndicator.setUnselectedColor(getResources().getColor(R.color.very_light_gray));
        pageIndicator.setSelectedColor(getResources().getColor(R.color.colorAccent));

        // This is set after the indicator is attached to the pager, so the indicator follows the
        // jump to the starting photo.
        viewPager.setCurrentItem(photoPosition);
    }
}
