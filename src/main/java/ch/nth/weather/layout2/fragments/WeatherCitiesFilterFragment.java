/*
 * Lets the user choose which weather categories of a provider are shown and in what order. Once
 * the base fragment delivers the categories, onDataSuccess sorts them by the saved order, fills
 * the drag-and-drop list and restores the saved selection or selects everything. The select-all
 * box and item clicks keep the selection and the box in step. Pressing done reads the adapter's
 * current order and selection back as ids, stores both through Prefs under the provider tag, and
 * finishes the activity with RESULT_OK.
 */
package ch.nth.weather.layout2.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ch.nth.weather.layout2.R;
import ch.nth.weather.layout2.adapters.WeatherCitiesFilterAdapter;
import ch.nth.weather.layout2.data.Prefs;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.dragdrophelper.DividerItemDecoration;
import ch.nth.weather.lib.dragdrophelper.OnStartDragListener;
import ch.nth.weather.lib.dragdrophelper.SimpleItemTouchHelperCallback;
import ch.nth.weather.lib.fragments.WeatherCitiesBaseFragment;
import ch.nth.weather.lib.view.typeface.TypefaceCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class WeatherCitiesFilterFragment extends WeatherCitiesBaseFragment implements OnStartDragListener {

    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private WeatherCitiesFilterAdapter mAdapter;
    private TypefaceCheckedTextView mSelectAllCheckText;
    /**
     * The same list object that Prefs.sort reorders before it goes to the adapter; positions
     * computed against it are used as adapter positions. It is null until data arrives.
     */
    private List<? extends WeatherCategory> mAllCategories;

    /**
     * The tag is stored under "providerTag", the same key the hosting activity reads from its
     * intent.
     */
    public static WeatherCitiesFilterFragment newInstance(String tag) {

        Bundle b = new Bundle();
        b.putString("providerTag", tag);
        WeatherCitiesFilterFragment f = new WeatherCitiesFilterFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_weather_ly2_cities_filter_list,
                container, false);

        mSelectAllCheckText = (TypefaceCheckedTextView) v.findViewById(R.id.weather_filter_select_all);
        mSelectAllCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until data has loaded; after that, every position from 0 to size minus
                // one is marked selected.
                if (mAllCategories != null) {
                    List<Integer> selectedPositions = selectAllCategories(mAllCategories);
                    mAdapter.setSelectedItems(selectedPositions);
                    mSelectAllCheckText.setChecked(true);
                }
            }
        });

        mAdapter = new WeatherCitiesFilterAdapter(this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.weather_filter_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The touch helper lets rows be dragged. onStartDrag below forwards drag requests from the
        // adapter to it, and the resulting row order is what done saves.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new WeatherCitiesFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // When no positions are selected, the clicked one is selected so the list is not
                // left empty. Otherwise the select-all box is checked exactly when every category
                // is selected.
                if (mAdapter != null && mAdapter.getSelectedItemsPositions().size() == 0) {
                    mAdapter.setSelected(position);
                } else if (mAdapter != null && mAdapter.getSelectedItemsPositions().size() == mAllCategories.size()) {
                    mSelectAllCheckText.setChecked(true);
                }
                else if (mAdapter != null && mAdapter.getSelectedItemsPositions().size() != mAllCategories.size()) {
                    mSelectAllCheckText.setChecked(false);
                }

            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables the options menu of this fragment
        setHasOptionsMenu(true);

        Window window = getActivity().getWindow();
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default
        // status bar.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.weather_filter_cities_status_color));
        }
    }

    @Override
    protected void onDataSuccess(List<? extends WeatherCategory> data) {

        if (data != null) {
            mAllCategories = data;

            String providerTag = getProvider().getTag();

            // Sorting happens before setData and before positions are computed, so saved ids map
            // to positions in the sorted order.
            Prefs.sort(getActivity(), providerTag, data);

            if (mAdapter != null) {
                mAdapter.setData(data);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(
                        mRecyclerView.getContext()));


                List<Integer> selectedPositions = new ArrayList<>();
                List<Long> selectedCategories = Prefs.loadCategorySelection(getActivity(), providerTag);
                if (selectedCategories != null && selectedCategories.size() != 0) {
                    // If the list is not empty, the user has saved a selection before
                    for (long id : selectedCategories) {
                        // Saved ids are matched to their positions in the sorted list, and ids no
                        // longer present are dropped. For example, saved ids 7, 3 against sorted
                        // ids 3, 5, 7 give positions 2, 0.
                        for (int i = 0; i < mAllCategories.size(); i++) {
                            if (mAllCategories.get(i).getId() == id) {
                                selectedPositions.add(i);
                            }
                        }
                    }
                } else {
                    // If the selected list is null or empty, then select all categories
                    selectedPositions.addAll(selectAllCategories(data));
                }

                mAdapter.setSelectedItems(selectedPositions);
                // The box is only ever checked here, never cleared.
                if (mAdapter.getSelectedItemsPositions().size() == mAllCategories.size()) {
                    mSelectAllCheckText.setChecked(true);
                }
            }
        }
    }

    /**
     * Load errors leave the list as it is.
     */
    @Override
    protected void onDataError(Object error) {
    }

    /**
     * Method which creates a list of integers which representing selected items
     *
     * @param data all categories
     * @return list of integers which holds all selected categories
     */
    private List<Integer> selectAllCategories (List<? extends WeatherCategory> data) {
        // Size 3 gives 0, 1, 2; an empty list gives an empty selection.
        List<Integer> selectedPositions = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            selectedPositions.add(i);
        }
        return selectedPositions;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.weather_cities_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_city_filter_done) {
            // If mAdapter is null, done is consumed without saving or closing.
            if (mAdapter != null) {
                // Collect the order
                List<Long> orderIds = new ArrayList<>();
                // The order is read in the adapter's current row order, including any drags, and
                // Prefs.sort reads it back on the next load. Selected positions are turned into
                // ids so the selection survives reordering.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    orderIds.add(mAdapter.getItemId(i));
                }

                // Collect the selection
                List<Long> selectedIds = new ArrayList<>(mAdapter.getSelectedItemsPositions().size());
                for (Integer position : mAdapter.getSelectedItemsPositions()) {
                    selectedIds.add(mAdapter.getItemId(position));
                }

                String providerName = getProvider().getTag();

                Prefs.saveCategorySelection(getActivity(), providerName, selectedIds);
                Prefs.saveCategoryOrder(getActivity(), providerName, orderIds);

                // The result is set before finish so that it reaches the activity that started
                // this one.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Notify the item touch helper
        mItemTouchHelper.startDrag(viewHolder);
    }
}
