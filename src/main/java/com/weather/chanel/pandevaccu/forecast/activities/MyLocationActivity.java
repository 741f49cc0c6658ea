/*
 * Keeps two lists: the saved places, read from Preference and shown by LocationListAdapter, and
 * the search results, filled from a Volley GET parsed with Gson and shown by
 * LocationSearchAdapter. A picked result is stored and returned, and a tapped saved place is
 * returned. The listChanged flag is set by saving or deleting and read when the screen closes.
 * Every exit shown here goes through finishWith.
 */
package com.weather.chanel.pandevaccu.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationListAdapter;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationSearchAdapter;
import com.weather.chanel.pandevaccu.forecast.base.BaseActivity;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.search.SearchAddress;
import com.weather.chanel.pandevaccu.forecast.models.search.SearchAddressEntity;
import com.weather.chanel.pandevaccu.forecast.network.VolleyRequester;
import com.weather.chanel.pandevaccu.forecast.network.WeatherUrlBuilder;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * The locations screen (request 110 of the main screen): the saved places, where a tap selects a
 * place and the delete icon or the selection mode deletes, and a search box whose picked result is
 * saved. It returns KEY_ADDRESS_LIST_BE_CHANGED when the list changed and KEY_FORMATTED_ADDRESS
 * with the place to show.
 */
public class MyLocationActivity extends BaseActivity implements ItemClickListener, LocationListAdapter.LocationChangeListener {
    /**
     * The same list object is handed to listAdapter, and onLocationsChanged refills it in place
     * rather than replacing it.
     */
    private final ArrayList<Address> savedAddresses = new ArrayList<>();
    /**
     * Emptied on every search response, failed ones included, so a failed search leaves no stale
     * results on screen.
     */
    private final ArrayList<Address> foundAddresses = new ArrayList<>();
    private LocationListAdapter listAdapter;
    private LocationSearchAdapter searchAdapter;
    private EditText searchBox;
    private boolean selectionMode = false;
    /**
     * Once true it stays true, so any later exit still reports the changed list.
     */
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        savedAddresses.addAll(Preference.getAddressList(this));
        listAdapter = new LocationListAdapter(this, savedAddresses, false, this, this);
        RecyclerView savedList = findViewById(R.id.rv_my_location);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(listAdapter);

        // The position is looked up in foundAddresses at tap time, so it follows whatever the
        // latest search put there.
        searchAdapter = new LocationSearchAdapter(this, foundAddresses, (view, position, header) -> pick(foundAddresses.get(position)));
        ((ListView) findViewById(R.id.lv_search_location)).setAdapter(searchAdapter);
        searchBox = findViewById(R.id.et_search_location);
        searchBox.setOnEditorActionListener((view, actionId, event) -> {
            // Returning false for other editor actions lets their default handling go on.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(searchBox.getText().toString().trim());
            return true;
        });
        findViewById(R.id.iv_select_locations).setOnClickListener(view -> onSelectClicked());
    }

    /**
     * Opens the selection mode; in it, deletes the selected places after asking, or leaves it when
     * nothing is selected.
     */
    private void onSelectClicked() {
        // First tap with the mode off turns it on. In the mode with something selected,
        // confirmDelete(-1) runs and the mode stays on. In the mode with nothing selected, the
        // mode turns off.
        if (selectionMode && !listAdapter.isSelectionEmpty()) {
            listAdapter.confirmDelete(-1);
            return;
        }
        selectionMode = !selectionMode;
        listAdapter.setSelectionMode(selectionMode);
    }

    private void search(String name) {
        // The text is trimmed first, so "   " counts as empty: it shows the hint as an error and
        // sends no request.
        if (name.isEmpty()) {
            searchBox.setError(getString(R.string.hint_search_location));
            return;
        }
        new VolleyRequester().requestGet(WeatherUrlBuilder.buildPlaceSearchUrl(name), "SEARCH_PLACE", false, (success, object) -> {
            // Cleared before success is checked, so both branches end with a fresh list.
            foundAddresses.clear();
            if (success) {
                SearchAddress answer = new Gson().fromJson(String.valueOf(object), SearchAddress.class);
                // A response without results leaves the list empty.
                if (answer.results != null) {
                    for (SearchAddressEntity place : answer.results) {
                        // The row label joins city and country, e.g. "Paris" and "France" give
                        // "Paris, France".
                        Address address = new Address(place.address_name + ", " + place.country_name, false);
                        address.setGeometry(new Geometry(new Location(place.latitude, place.longitude)));
                        address.city = place.address_name;
                        address.country = place.country_name;
                        foundAddresses.add(address);
                    }
                }
            } else {
                Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_LONG).show();
            }
            searchAdapter.notifyDataSetChanged();
        });
    }

    private void pick(Address address) {
        Preference.addAddress(this, address);
        // Set after the save, so the result carries the changed flag as well as the picked place.
        listChanged = true;
        finishWith(address.getFormatted_address());
    }

    /** A tap on a saved place selects it for the main screen. */
    @Override
    public void onRowClick(View view, int position, boolean header) {
        // The position indexes savedAddresses, the list the adapter draws.
        finishWith(savedAddresses.get(position).getFormatted_address());
    }

    /** The adapter deleted places from storage: the list is read again. */
    @Override
    public void onLocationsChanged() {
        listChanged = true;
        // Reread from storage instead of removing rows locally, so the screen matches what the
        // adapter deleted.
        savedAddresses.clear();
        savedAddresses.addAll(Preference.getAddressList(this));
        selectionMode = false;
        listAdapter.setSelectionMode(false);
    }

    @Override
    public void onBackRequested() {
        // Null sends no place, but a changed list is still reported.
        finishWith(null);
    }

    private void finishWith(String formattedAddress) {
        Intent data = new Intent();
        if (listChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        if (formattedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        // RESULT_OK on every path: the caller tells outcomes apart only by which extras are
        // present.
        setResult(RESULT_OK, data);
        finish();
    }
}
