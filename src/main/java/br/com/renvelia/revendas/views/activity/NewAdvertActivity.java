/*
 * Runs a multi-step form for one vehicle advert. A pager of fourteen fragment steps edits a single
 * Vehicle draft. Each step is wired back to this activity through the VehicleScreen interface.
 * This activity creates or loads that record through AnuncioRepository and writes it back in
 * saveAdvert. Swiping is turned off, so pages change only when a fragment calls nextPage,
 * selectPosition or previousPage, or when the back and home buttons run their rules. Each
 * fragment's title field is set in getItem and read back as the page title. The home button
 * matches the current page title against those fields to choose an analytics event.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ActivityResultTarget;
import br.com.renvelia.revendas.custom.DirectionalViewPager;
import br.com.renvelia.revendas.custom.NewAdvertViewPager;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.CategoriesFragment;
import br.com.renvelia.revendas.views.fragments.ItemListFragment;
import br.com.renvelia.revendas.views.fragments.LoadPhotosFragment;
import br.com.renvelia.revendas.views.fragments.NewUsedFragment;
import br.com.renvelia.revendas.views.fragments.PaymentMethodFragment;
import br.com.renvelia.revendas.views.fragments.PlateNotesFragment;
import br.com.renvelia.revendas.views.fragments.FuelListFragment;
import br.com.renvelia.revendas.views.fragments.SearchFragment;
import br.com.renvelia.revendas.views.fragments.SearchableButtonFragment;
import br.com.renvelia.revendas.views.fragments.SearchableColorsFragment;
import br.com.renvelia.revendas.views.fragments.SearchableItemsFragment;
import br.com.renvelia.revendas.views.fragments.SearchableListFragment;
import br.com.renvelia.revendas.views.fragments.SimpleListFragment;
import br.com.renvelia.revendas.views.fragments.SeatListFragment;

import java.util.List;

/**
 * Activity to show and handle input of new advertisement data.
 */

public class NewAdvertActivity extends BaseActivity implements VehicleScreen {

    NewAdvertViewPager viewPager;
    Menu menu;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds the vehicle options a fragment passes in through setVehicleOptions, so other steps can
     * read them back through getVehicleOptions. It is null until the first setVehicleOptions call.
     */
    VehicleOptions vehicleOptions = null;
    private Toolbar toolbar;
    private LinearLayout errorContainer;

    /**
     * The advert being edited. onCreate replaces it with a freshly saved record or with the stored
     * one. It becomes null when no stored record matches the id, which saveAdvert checks for.
     */
    Vehicle advertData = new Vehicle();
    /**
     * Photo payload handed to the fragments through getAdvertPhotos. This activity creates it once
     * and never replaces it.
     */
    VehiclePhotos advertPhotos = new VehiclePhotos();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_advert);
        initViews();
        setupSwipeRefresh();

        // The two extras are checked independently. An intent carrying both first saves a new
        // record, then replaces advertData with the record loaded by id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("newadvert")) {
                createAdvert();
            }
            if(extras.containsKey(Vehicle.class.getSimpleName())) {
                loadAdvert(extras.getInt(Vehicle.class.getSimpleName()));
            }
        }
    }

    /**
     * Looks up the stored advert by id. When none is found the activity finishes and advertData is
     * left null.
     */
    private void loadAdvert(int advertId) {
        advertData = new AnuncioRepository(getBaseContext()).findById(advertId);

        if(advertData == null)
            finish();
    }

    /**
     * Saves the blank record created when the field was initialised. The value returned by save is
     * then kept in that same record as its sort order.
     */
    private void createAdvert() {
        //Adding the vehicle model to the database
        advertData.setSortOrder(
                new AnuncioRepository(getBaseContext()).save(advertData)
        );
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.new_advert_swipe_refresh);
        errorContainer = findViewById(R.id.new_advert_error_container);

        // Tapping the error panel hides it and shows the pager and refresh layout again.
        errorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        setupToolbar(toolbar, "NOVO ANÚNCIO");

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setupViewPager();

        setupSwipeRefresh();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.new_advert_view_pager);
        // With swiping off, the user can move between steps only through the fragments' callbacks
        // and the back or home buttons.
        viewPager.setAllowedSwipeDirection(DirectionalViewPager.SwipeDirection.none);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Called with a page position. It hides the soft keyboard and shows that page's title
            // in the toolbar when one exists. On the first page it hides the up arrow. It then
            // rebuilds the options menu.
            @Override
            public void onPageSelected(int position) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                }
                // getPageTitle reads fields held by the fragments, so the title may be null. This
                // check keeps toString from failing.
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getPageTitle(position) != null) {
                    updateTitle( viewPager.getAdapter().getPageTitle(position).toString());
                }
                if (position == 0 && getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new AdvertPagerAdapter(getSupportFragmentManager()));
        // A limit of 15 covers every page of the adapter, so ViewPager keeps all step fragments
        // created rather than destroying pages far from the current one.
        viewPager.setOffscreenPageLimit(15);
    }

    /**
     * On the first page, or while no seller note is set, the default back behaviour runs. With a
     * note of "1" or "4" the pager steps back one page. For any other note, page 9 jumps to page 5
     * and every other page steps back one. Example: on page 9 with note "2", back lands on page 5
     * and skips pages 6 to 8. With note "1" it lands on page 8.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else if (getAdvert().getSellerNote() == null) {
            super.onBackPressed();
        } else if(getAdvert().getSellerNote().equals("1") || getAdvert().getSellerNote().equals("4")) {
            ContextUtils.hideKeyboard(this);
            previousPage();
        } else {
            ContextUtils.hideKeyboard(this);

            if (viewPager.getCurrentItem() == 9) {
                selectPosition(5);
            } else {
                previousPage();
            }
        }
    }

    /**
     * Sets the indicator colours and keeps the pull gesture disabled. Only showLoading enables it,
     * and only while a load is shown.
     */
    public void setupSwipeRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void showMessage(String message) {
        DialogUtils.showToast(this, message);
    }

    /**
     * Reverses the error state: the pager and refresh layout become visible and the error panel is
     * hidden.
     */
    public void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Stops and disables the refresh indicator that showLoading started. The keyboard itself is
     * hidden elsewhere, for example by previousPage through ContextUtils.
     */
    @Override
    public void hideLoading() {
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Forwards the message to showProgress. hideProgressDialog is the matching call that ends it
     * through hideProgress.
     */
    @Override
    public void showProgressDialog(String message) {
        showProgress(message);
    }

    @Override
    public void hideProgressDialog() {
        hideProgress();
    }

    public void updateTitle(String title) {
        setupToolbar(toolbar, title);
    }

    /**
     * Writes the current advert back to the repository. The null check skips the write when
     * loadAdvert found nothing.
     */
    @Override
    public void saveAdvert() {
        if (advertData != null) {
            new AnuncioRepository(getBaseContext()).update(advertData);
        }
    }

    /**
     * Returns the record held by this activity itself, so a fragment that changes it changes what
     * saveAdvert later saves.
     */
    @Override
    public Vehicle getAdvert() {
        return advertData;
    }

    @Override
    public VehiclePhotos getAdvertPhotos() {
        return advertPhotos;
    }

    @Override
    public VehicleOptions getVehicleOptions() {
        return vehicleOptions;
    }

    @Override
    public void setVehicleOptions(VehicleOptions vehicle) {
        vehicleOptions = vehicle;
    }

    /**
     * Moves forward one page. With swiping off, this is how the steps advance.
     */
    @Override
    public void nextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Jumps straight to a step, as onBackPressed does when it goes from page 9 to page 5.
     */
    @Override
    public void selectPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Steps back one page, then hides both the keyboard and the refresh indicator.
     */
    public void previousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        ContextUtils.hideKeyboard(this);
        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button logs a cancel event for the current step, then follows the same
            // rules as the back key.
            case android.R.id.home:
                int selectedPage = viewPager.getCurrentItem();
                // The current page title is compared with each fragment's title field in step
                // order, and the first match chooses the event. When nothing matches, no event is
                // logged.
                if (viewPager.getAdapter().getPageTitle(selectedPage) != null) {
                    String selectedPageTag = viewPager.getAdapter().getPageTitle(selectedPage).toString();
                if (selectedPageTag.equals(CategoriesFragment.getInstance().getSelectedCategory())) {
                    AnalyticsEvents.logNewAdCategoryCancelClick(this);
                } else if (selectedPageTag.equals(LoadPhotosFragment.getInstance().getPhotoPath())) {
                    AnalyticsEvents.logNewAdPhotoCancelClick(this);
                } else if (selectedPageTag.equals(SearchableItemsFragment.getInstance().getSelectedId())) {
                    AnalyticsEvents.logNewAdBrandCancelClick(this);
                } else if (selectedPageTag.equals(SearchFragment.getInstance().getSelectedName())) {
                    AnalyticsEvents.logNewAdModelCancelClick(this);
                } else if (selectedPageTag.equals(SearchableListFragment.getInstance().getCategory())) {
                    AnalyticsEvents.logNewAdVersionCancelClick(this);
                } else if (selectedPageTag.equals(NewUsedFragment.getInstance().getFragmentTag())) {
                    AnalyticsEvents.logNewAdYearCancelClick(this);
                } else if (selectedPageTag.equals(ItemListFragment.getInstance().getFilter())) {
                    AnalyticsEvents.logNewAdDoorsCancelClick(this);
                } else if (selectedPageTag.equals(SimpleListFragment.getInstance().getSelectedCode())) {
                    AnalyticsEvents.logNewAdStep08CancelClick(this);
                } else if (selectedPageTag.equals(SeatListFragment.getInstance().getSelectedId())) {
                    AnalyticsEvents.logNewAdSeatCancelClick(this);
                } else if (selectedPageTag.equals(SearchableButtonFragment.getInstance().getTitle())) {
                    AnalyticsEvents.logNewAdStep10CancelClick(this);
                } else if (selectedPageTag.equals(SearchableColorsFragment.getInstance().getSelectedId())) {
                    AnalyticsEvents.logNewAdColorCancelClick(this);
                } else if (selectedPageTag.equals(FuelListFragment.getInstance().getFilter())) {
                    AnalyticsEvents.logNewAdFuelCancelClick(this);
                } else if (selectedPageTag.equals(PaymentMethodFragment.getInstance().getPaymentDescription())) {
                    AnalyticsEvents.logNewAdStep13CancelClick(this);
                } else if (selectedPageTag.equals(PlateNotesFragment.getInstance().getFragmentTag())) {
                    AnalyticsEvents.logNewAdStep14CancelClick(this);
                }
                }
                // This runs whichever title matched, so back navigation happens whether or not an
                // event was logged.
                onBackPressed();
                return true;
            // Cancel asks for confirmation first. On yes, MainActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task, that flag removes
            // every activity above it, this one included. Choosing no does nothing.
            case R.id.menu_new_advert_cancel:
                DialogUtils.showConfirmDialog(this,
                        "Tem certeza que deseja cancelar?",
                        "SAIR?",
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onPositive() {
                                Intent i = new Intent(NewAdvertActivity.this, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuToCreate) {
        // The inflated menu is kept in the menu field. The group is made visible again each time
        // invalidateOptionsMenu rebuilds the menu on a page change.
        menu = menuToCreate;
        getMenuInflater().inflate(R.menu.menu_new_advert, menu);
        menu.setGroupVisible(R.id.menu_newadvert_group, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes each result on to every non-null added fragment, going down into child fragments
     * through dispatchActivityResult.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    dispatchActivityResult(fragment, requestcode, resultcode, data);
                }
            }
        }
    }

    // Only marked fragments receive the result; child fragments are visited recursively.
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (fragment instanceof ActivityResultTarget) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Children are visited even when their parent is not marked, so a marked fragment nested
        // inside an unmarked one still receives the result.
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment child : childFragments) {
                if (child != null) {
                    dispatchActivityResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Builds the steps from the instances that each fragment's getInstance returns. Every getItem
     * call wires the fragment back to this activity and sets the title that getPageTitle later
     * reads.
     */
    private class AdvertPagerAdapter extends FragmentStatePagerAdapter {

        public AdvertPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each case reads back the title set in the matching getItem case. For example,
            // position 2 gives "MARCA" once getItem(2) has run.
            switch(position) {
                case 0: return CategoriesFragment.getInstance().getSelectedCategory();
                case 1: return LoadPhotosFragment.getInstance().getPhotoPath();
                case 2: return SearchableItemsFragment.getInstance().getSelectedId();
                case 3: return SearchFragment.getInstance().getSelectedName();
                case 4: return SearchableListFragment.getInstance().getCategory();
                case 5: return NewUsedFragment.getInstance().getFragmentTag();
                case 6: return ItemListFragment.getInstance().getFilter();
                case 7: return SimpleListFragment.getInstance().getSelectedCode();
                case 8: return SeatListFragment.getInstance().getSelectedId();
                case 9: return SearchableButtonFragment.getInstance().getTitle();
                case 10: return SearchableColorsFragment.getInstance().getSelectedId();
                case 11: return FuelListFragment.getInstance().getFilter();
                case 12: return PaymentMethodFragment.getInstance().getPaymentDescription();
                case 13: return PlateNotesFragment.getInstance().getFragmentTag();
                default: return "NOVO ANÚNCIO";
            }
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

        @Override
        public Fragment getItem(int position) {

            // Each step sets this activity as its callback and sets its title on the instance from
            // getInstance, then returns that same instance. With a count of 15, position 14 falls
            // to the default case and gets a plain new Fragment.
            switch(position) {
                case 0:
                    CategoriesFragment.getInstance().setCallback(NewAdvertActivity.this);
                    CategoriesFragment.getInstance().setSelectedCategory("NOVO ANÚNCIO");
                    return CategoriesFragment.getInstance();
                case 1:
                    LoadPhotosFragment.getInstance().setCallback(NewAdvertActivity.this);
                    LoadPhotosFragment.getInstance().setPhotoPath("ESCOLHER FOTOS");
                    return LoadPhotosFragment.getInstance();
                case 2:
                    SearchableItemsFragment.getInstance().setCallback(NewAdvertActivity.this);
                    SearchableItemsFragment.getInstance().setSelectedId("MARCA");
                    return SearchableItemsFragment.getInstance();
                case 3:
                    SearchFragment.getInstance().setCallback(NewAdvertActivity.this);
                    SearchFragment.getInstance().setSelectedName("MODELO");
                    return SearchFragment.getInstance();
                case 4:
                    SearchableListFragment.getInstance().setPresenter(NewAdvertActivity.this);
                    SearchableListFragment.getInstance().setCategory("VERSÃO");
                    return SearchableListFragment.getInstance();
                case 5:
                    NewUsedFragment.getInstance().setListener(NewAdvertActivity.this);
                    NewUsedFragment.getInstance().setFragmentTag("DADOS");
                    return NewUsedFragment.getInstance();
                case 6:
                    ItemListFragment.getInstance().setPresenter(NewAdvertActivity.this);
                    ItemListFragment.getInstance().setFilter("PORTAS");
                    return ItemListFragment.getInstance();
                case 7:
                    SimpleListFragment.getInstance().setCallback(NewAdvertActivity.this);
                    SimpleListFragment.getInstance().setSelectedCode("CÂMBIOS");
                    return SimpleListFragment.getInstance();
                case 8:
                    SeatListFragment.getInstance().setPresenter(NewAdvertActivity.this);
                    SeatListFragment.getInstance().setSelectedId("BANCOS");
                    return SeatListFragment.getInstance();
                case 9:
                    SearchableButtonFragment.getInstance().setHost(NewAdvertActivity.this);
                    SearchableButtonFragment.getInstance().setTitle("ACESSÓRIOS");
                    return SearchableButtonFragment.getInstance();
                case 10:
                    SearchableColorsFragment.getInstance().setCallback(NewAdvertActivity.this);
                    SearchableColorsFragment.getInstance().setSelectedId("COR");
                    return SearchableColorsFragment.getInstance();
                case 11:
                    FuelListFragment.getInstance().setPresenter(NewAdvertActivity.this);
                    FuelListFragment.getInstance().setFilter("COMBUSTÍVEIS");
                    return FuelListFragment.getInstance();
                case 12:
                    PaymentMethodFragment.getInstance().setPresenter(NewAdvertActivity.this);
                    PaymentMethodFragment.getInstance().setPaymentDescription("PREÇO");
                    return PaymentMethodFragment.getInstance();
                case 13:
                    PlateNotesFragment.getInstance().setListener(NewAdvertActivity.this);
                    PlateNotesFragment.getInstance().setFragmentTag("PLACA");
                    return PlateNotesFragment.getInstance();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            // Fifteen pages: the fourteen fragment steps at positions 0 to 13 plus the plain page
            // at position 14.
            return 15;
        }
    }
}
