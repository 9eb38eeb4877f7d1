/*
 * Shows vehicle accessories as a checkable, searchable list, with a built "Completo" row at the
 * head of the full list that toggles every accessory of the complete package. loadItems takes the
 * options from the host or from the accessories API and prepends that row. showItems then checks
 * the accessories already saved on the advert. Each check change keeps the Completo row in step
 * through setAllSelected, unselectCompleteItem and syncCompleteItem. The action button confirms
 * the checked items in a dialog, and saveSelection writes their ids and names, without the
 * Completo id, back to the host's advert.
 */
package br.com.renvelia.revendas.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.CheckableListAdapter;
import br.com.renvelia.revendas.adapter.SingleSelectAdapter;
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;

import java.util.ArrayList;
import java.util.List;

public class SearchableButtonFragment extends BaseFragment implements Validatable {
	/**
	 * Shared instance that getInstance creates lazily; onDestroy resets it so that the next call
	 * builds a new fragment.
	 */
	private static SearchableButtonFragment instance;
	/**
	 * When set before onCreateView, the fragment uses the compact layout and loads its items at
	 * once.
	 */
	private Selectable searchHost;
	private View rootView;
	private SearchView searchView;
	private LinearLayout buttonContainer;
	private Button actionButton;
	private RecyclerView recyclerView;
	private VehicleService searchApi = new VehicleService();
	/**
	 * Holds the package definition: getComplete gives the Completo row id and the ids it covers.
	 * Most list methods read it, so they need a completed load.
	 */
	private VehicleOptions selectionResponse;
	private CheckableListAdapter<Accessory> adapter;
	private VehicleScreen host;
	/**
	 * Full list including the Completo row; filterItems reads from it, while the adapter may hold
	 * only a filtered subset.
	 */
	private List<Accessory> allItems;
	private List<Accessory> filteredItems;
	private List<String> filteredNames;
	private SearchFilter itemRequest = new SearchFilter();
	private String title;

	public SearchableButtonFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupCompactLayout calls loadItems, which reads host, so setHost must be called before
		// the view is created whenever searchHost is set.
		this.rootView = inflater.inflate(R.layout.fragment_searcheable_button, container, false);
		this.initViews();
		this.initSearchView();
		if (this.searchHost != null) {
			this.setupCompactLayout();
		}

		return this.rootView;
	}

	private void initViews() {
		this.recyclerView = this.rootView.findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
		this.recyclerView.setLayoutManager(layoutManager);
		this.adapter = new CheckableListAdapter<>(this.getContext());
		this.adapter.setCheckListener(new CheckableListAdapter.CheckListener<Accessory>() {
			@Override
			public void onItemChecked(Accessory value, boolean isChecked) {
				// Checking the Completo row gives every package item the same state. Checking any
				// other item may clear Completo, and syncCompleteItem then recomputes it from the
				// package items.
				if (value.getId().equals(SearchableButtonFragment.this.selectionResponse.getComplete().getAccessoryId())) {
					SearchableButtonFragment.this.setAllSelected(isChecked);
				} else {
					SearchableButtonFragment.this.unselectCompleteItem();
				}

				SearchableButtonFragment.this.syncCompleteItem();
			}
		});
		this.searchView = this.rootView.findViewById(R.id.search);
		this.actionButton = this.rootView.findViewById(R.id.button);
		this.buttonContainer = this.rootView.findViewById(R.id.button_container);
		this.buttonContainer.setVisibility(View.VISIBLE);
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With checked items, a dialog lists them for confirmation. With none, the button
				// moves straight on without saving.
				if (SearchableButtonFragment.this.adapter.getCheckedItems().size() != 0) {
					final Dialog dialog = new Dialog(SearchableButtonFragment.this.getActivity());
					dialog.setContentView(R.layout.dialog_simple_list);
					RecyclerView selectionList = dialog.findViewById(R.id.recycler);
					Button confirmationButton = dialog.findViewById(R.id.button_ok);
					confirmationButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Saves first so that the advert already holds the selection when
							// saveAdvert runs; the navigation only happens when the colours
							// fragment instance exists.
							SearchableButtonFragment.this.saveSelection();
							dialog.dismiss();
							if (SearchableColorsFragment.getInstance() != null) {
								AnalyticsEvents.logNewAdStep10ContinueClick(SearchableButtonFragment.this.getContext());
								SearchableColorsFragment.getInstance().reload();
								if (SearchableButtonFragment.this.host != null) {
									SearchableButtonFragment.this.host.saveAdvert();
									SearchableButtonFragment.this.host.nextPage();
									(new Handler()).postDelayed(new Runnable() {
										@Override
										public void run() {
											SearchableButtonFragment.this.showItems(SearchableButtonFragment.this.allItems);
										}
									}, 1500L);
								}
							}

						}
					});
					Button btnEdit = dialog.findViewById(R.id.button_edit);
					btnEdit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					selectionList.setLayoutManager(new LinearLayoutManager(SearchableButtonFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false));
					SingleSelectAdapter<Accessory> selectedItemsAdapter = new SingleSelectAdapter<>(SearchableButtonFragment.this.getContext());
					List<String> names = new ArrayList<>();

					// The Completo row is left out of the names shown in the confirmation list.
					for (Accessory item : SearchableButtonFragment.this.adapter.getCheckedItems()) {
						if (!item.getId().equals(SearchableButtonFragment.this.selectionResponse.getComplete().getAccessoryId())) {
							names.add(item.getName());
						}
					}

					selectedItemsAdapter.setItemsWithNames(SearchableButtonFragment.this.adapter.getCheckedItems(), names);
					selectionList.setAdapter(selectedItemsAdapter);
					dialog.show();
				} else if (SearchableColorsFragment.getInstance() != null) {
					SearchableColorsFragment.getInstance().reload();
					if (SearchableButtonFragment.this.host != null) {
						SearchableButtonFragment.this.host.nextPage();
					}
				}

			}
		});
	}

	/**
	 * Resets the search, then fills the list either from options the host already holds or from
	 * the API. On the API path a connection failure goes to onRequestError, whose retry runs
	 * loadItems again through onFilterChanged.
	 */
	public void loadItems() {
		this.searchView.setQuery("", false);
		this.searchView.clearFocus();
		if (this.host != null) {
			this.host.showLoading();
		}

		String yearFrom = this.host != null ? this.host.getAdvert().getSellerNote() : "";
		this.itemRequest.setYearFrom(yearFrom);
		// Uses the host's options when it has them; the id check below keeps the Completo row from
		// being inserted twice when the list already starts with it.
		if (this.host.getVehicleOptions() != null) {
			this.selectionResponse = this.host.getVehicleOptions();
			this.allItems = this.selectionResponse.getAccessories();
			// The first entry is a "Completo" item that toggles every item of the complete package
			if (!this.allItems.get(0).getId().equals(this.selectionResponse.getComplete().getAccessoryId())) {
				Accessory complete = new Accessory();
				complete.setName("Completo");
				complete.setId(this.selectionResponse.getComplete().getAccessoryId());
				this.allItems.add(0, complete);
			}

			this.showItems(this.allItems);
			this.host.hideLoading();
		} else {
			this.searchApi.loadAccessories(this.getContext(), this.itemRequest, new ItemListener<VehicleOptions>() {
				@Override
				public void onSuccess(VehicleOptions response) {
					SearchableButtonFragment.this.selectionResponse = response;
					SearchableButtonFragment.this.allItems = response.getAccessories();
					// On the API path the Completo row is always prepended to the fresh list.
					Accessory complete = new Accessory();
					complete.setName("Completo");
					complete.setId(response.getComplete().getAccessoryId());
					SearchableButtonFragment.this.allItems.add(0, complete);
					SearchableButtonFragment.this.showItems(SearchableButtonFragment.this.allItems);
					SearchableButtonFragment.this.host.hideLoading();
				}

				@Override
				public void onError(String message) {
					SearchableButtonFragment.this.host.showMessage(message);
				}

				@Override
				public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
					SearchableButtonFragment.this.onRequestError(message, errorType);
				}
			});
		}

	}

	/**
	 * The name lists let the adapter check every item whose id is among the advert's accessories.
	 * In compact mode those items are also enabled directly, and the Completo row is then
	 * recomputed.
	 */
	private void showItems(List<Accessory> items) {
		List<String> names = new ArrayList<>();
		List<String> selectedNames = new ArrayList<>();

		for (Accessory item : items) {
			names.add(item.getName());
			if (this.host.getAdvert().getAccessories().contains(item.getId())) {
				selectedNames.add(item.getName());
			}
		}

		this.adapter.setItemsWithExtras(items, names, selectedNames);
		this.recyclerView.setAdapter(this.adapter);
		if (this.searchHost != null) {
			for (String selectedId : this.host.getAdvert().getAccessories()) {
				for (Accessory item : this.adapter.getItems()) {
					if (item.getId().equals(selectedId)) {
						item.setEnabled(true);
					}
				}
			}

			this.syncCompleteItem();
		}

		this.recyclerView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Matches names by case-insensitive substring and keeps the Completo row only for an empty
	 * query. E.g. "co" matches the name "Completo", but the row is still dropped, while "" keeps
	 * every item. The two lists are reused and cleared on each call.
	 */
	private void filterItems(String query) {
		if (this.filteredItems == null) {
			this.filteredItems = new ArrayList<>();
		}

		if (this.filteredNames == null) {
			this.filteredNames = new ArrayList<>();
		}

		this.filteredItems.clear();
		this.filteredNames.clear();

		for (int i = 0; i < this.allItems.size(); ++i) {
			if (this.allItems.get(i).getName().toLowerCase().contains(query.toLowerCase()) &&
					(!this.allItems.get(i).getId().equals(this.selectionResponse.getComplete().getAccessoryId()) || query.equals(""))) {
				this.filteredItems.add(this.allItems.get(i));
				this.filteredNames.add(this.allItems.get(i).getName());
			}
		}

		this.adapter.setItemsWithNames(this.filteredItems, this.filteredNames);
	}

	public void setHost(VehicleScreen host) {
		this.host = host;
	}

	public void setSearchHost(Selectable searchHost) {
		this.searchHost = searchHost;
	}

	/**
	 * Returns the same fragment until onDestroy clears it, and a new one on the next call after
	 * that.
	 */
	public static SearchableButtonFragment getInstance() {
		if (instance == null) {
			instance = new SearchableButtonFragment();
		}

		return instance;
	}

	private void initSearchView() {
		this.searchView.setQueryHint("Buscar");
		this.searchView.setIconifiedByDefault(false);
		this.searchView.clearFocus();
		this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					AnalyticsEvents.logNewAdStep10SearchClick(SearchableButtonFragment.this.getContext());
				}
			}
		});
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// An empty query restores the full list, Completo included, then clears Completo
				// if any package item is unchecked.
				if (query.equals("")) {
					if (SearchableButtonFragment.this.allItems != null) {
						SearchableButtonFragment.this.filterItems(query);
						SearchableButtonFragment.this.unselectCompleteItem();
					}
				} else if (SearchableButtonFragment.this.allItems != null) {
					SearchableButtonFragment.this.filterItems(query);
				}

				return false;
			}
		});
		ImageView closeButton = this.searchView.findViewById(R.id.search_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After the query is cleared, the Completo row is synced with the package items.
				SearchableButtonFragment.this.searchView.setQuery("", false);
				SearchableButtonFragment.this.searchView.clearFocus();
				if (SearchableButtonFragment.this.allItems != null) {
					SearchableButtonFragment.this.syncCompleteItem();
				}
			}
		});
	}

	/**
	 * Only ever clears the Completo row, never sets it. It does so when some package item in
	 * allItems is unchecked and position 0 of the adapter is Completo. During a search position 0
	 * holds another item, so nothing changes.
	 */
	private void unselectCompleteItem() {
		for (String selectedId : this.selectionResponse.getComplete().getAccessories()) {
			for (Accessory item : this.allItems) {
				if (item.getId().equals(selectedId) && !item.isEnabled()
						&& this.adapter.getItems().get(0).getId().equals(this.selectionResponse.getComplete().getAccessoryId())) {
					this.adapter.getItems().get(0).setEnabled(false);
				}
			}
		}

		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Gives every package item present in the adapter the new state. E.g. unchecking Completo
	 * unchecks all of its ids but leaves other accessories as they are.
	 */
	private void setAllSelected(boolean selected) {
		if (selected) {
			for (String selectedId : this.selectionResponse.getComplete().getAccessories()) {
				for (Accessory item : this.adapter.getItems()) {
					if (item.getId().equals(selectedId)) {
						item.setEnabled(true);
					}
				}
			}
		} else {
			for (String selectedId : this.selectionResponse.getComplete().getAccessories()) {
				for (Accessory item : this.adapter.getItems()) {
					if (item.getId().equals(selectedId)) {
						item.setEnabled(false);
					}
				}
			}
		}

		this.adapter.notifyDataSetChanged();
	}

	private void syncCompleteItem() {
		// E.g. with package ids a and b, a checked and b unchecked, allSelected ends false and the
		// Completo row is unchecked.
		boolean allSelected = true;

		// "Completo" is checked only when every package id present in the adapter is selected; an
		// empty package leaves it checked. While a search hides "Completo" no row is changed.
		for (String selectedId : this.selectionResponse.getComplete().getAccessories()) {
			for (Accessory item : this.adapter.getItems()) {
				if (item.getId().equals(selectedId) && !item.isEnabled()) {
					allSelected = false;
				}
			}
		}

		if (this.adapter.getItems().get(0).getId().equals(this.selectionResponse.getComplete().getAccessoryId())) {
			this.adapter.getItems().get(0).setEnabled(allSelected);
		}
	}

	/**
	 * The Completo id is skipped, so only real accessories are stored. The CSV fields hold the
	 * same values comma-joined, e.g. ids "10" and "12" give "10,12".
	 */
	private void saveSelection() {
		List<String> selectedIds = new ArrayList<>();
		List<String> selectedNames = new ArrayList<>();

		for (Accessory item : this.adapter.getCheckedItems()) {
			if (!item.getId().equals(this.selectionResponse.getComplete().getAccessoryId())) {
				selectedIds.add(item.getId());
				selectedNames.add(item.getName());
			}
		}

		this.host.getAdvert().setAccessories(selectedIds);
		this.host.getAdvert().setAccessoryNames(selectedNames);
		this.host.getAdvert().setAccessoriesCsv(TextUtils.join(",", selectedIds));
		this.host.getAdvert().setAccessoryNamesCsv(TextUtils.join(",", selectedNames));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets getInstance create a new fragment after this one is destroyed.
		instance = null;
	}

	private void onRequestError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
		// Passes itself as the listener, so a retry calls this fragment's onFilterChanged, which
		// reloads the items; ready stays false until then.
		this.showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
		this.dismissLoading();
	}

	@Override
	public void onFilterChanged(ApiOperation operation) {
		// Entry point for a retry. It starts a reload, then super sets ready back to true before
		// that load has finished.
		this.loadItems();
		super.onFilterChanged(operation);
	}

	private void setupCompactLayout() {
		// Hides the action button and loads items immediately. The bottom padding is 56 dp,
		// converted to pixels with the charting library's helper.
		this.buttonContainer.setVisibility(View.GONE);
		this.actionButton.setEnabled(false);
		this.loadItems();
		this.recyclerView.setPadding(0, 0, 0, Math.round(com.github.mikephil.charting.utils.Utils.convertDpToPixel(56.0F)));
	}

	@Override
	public boolean isValid() {
		// Saves the selection only when ready is true; ready is false from a connection error
		// until its retry.
		if (this.ready) {
			this.saveSelection();
			return true;
		} else {
			return false;
		}
	}
}
