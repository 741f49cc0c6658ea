/*
 * Builds a drop-down panel that shows the available radar types in a two-column grid and sits
 * between the adapter and an outer listener. Construction inflates the layout, loads the types,
 * restores the saved selection (falling back to the first type and saving it when none is stored),
 * then creates the adapter. Taps pass through this view, which checks connectivity, saves the
 * choice, moves the highlight and only then notifies the outer listener.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar.dropmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.radar.RadarTypeListener;
import com.weather.chanel.pandevaccu.forecast.activities.radar.dropadapter.RadarTypeAdapter;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.base.BaseFrameView;
import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;
import com.weather.chanel.pandevaccu.forecast.util.radar.RadarTypeLoader;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenu extends BaseFrameView implements RadarTypeListener {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so refilling it here changes what the
     * adapter shows.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private RadarTypeListener listener;
    private String selectedType = "";

    public RadarDropMenu(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        init();
    }

    private void loadRadarTypes() {
        this.radarTypes.clear();
        this.radarTypes.addAll(RadarTypeLoader.load(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // An empty stored value falls back to the first loaded type, which requires the loader to
        // return at least one entry, since get(0) throws on an empty list.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    protected void setupRecyclerView() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        this.addView(rootView);
        // Must run before setupRecyclerView, because the adapter receives selectedType as it
        // stands at that moment.
        loadRadarTypes();
        setupRecyclerView();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a connection the tap is rejected with a toast, and the saved preference, the
        // highlight and the outer listener all stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        this.selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(radarType);
    }
}
