package com.quasavan.heartup.app.main_activity;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasavan.heartup.R;
import com.quasavan.heartup.app.adapters.IndexesAdapter;
import com.quasavan.heartup.app.models.IndexesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Indexes master view.
 * includes recyclerview of index items that
 * shows body index values.
 * Extends Fragment.
 */
public class IndexesFragment extends Fragment {
    private RecyclerView recyclerView;
    private IndexesAdapter adapter;
    private List<IndexesModel> indexesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating the fragment_indexes.xml layout
        // as view to be returned.
        View view = inflater.inflate(R.layout.fragment_indexes, container, false);

        // initializing the recyclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // creating new indexesArraylist
        indexesList = new ArrayList<>();

        // initializing adapter
        adapter = new IndexesAdapter(getActivity().getApplicationContext(), indexesList);
        // This span count of 2 must equal the spanCount passed to GridSpacingItemDecoration below,
        // or the offsets are worked out for the wrong column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // 10dp is converted to pixels once here. At density 2.0 that is 20px: 20px at the outer
        // edges and 10px on each side of the middle gap.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        prepareIndexes();

        return view;
    }

    /**
     * adding some indexes items to the view
     */
    private void prepareIndexes() {
        // All six entries are the same colour. prepareIndexes reads indexes 0 to 5, so the array
        // needs at least six entries.
        int[] colors = new int[]{
                R.color.btn_login_bg,
                R.color.btn_login_bg,
                R.color.btn_login_bg,
                R.color.btn_login_bg,
                R.color.btn_login_bg,
                R.color.btn_login_bg
        };

        // Index element
        IndexesModel indexBmi = new IndexesModel("Body mass Index", "26.5", colors[0]);
        indexesList.add(indexBmi);

        // Index element
        IndexesModel indexIbw = new IndexesModel("Ideal Body Weight", "72%", colors[1]);
        indexesList.add(indexIbw);

        // Index Element
        IndexesModel indexBfp = new IndexesModel("Body Fat Percentage", "37.28%", colors[2]);
        indexesList.add(indexBfp);

        // Index Element
        IndexesModel indexBp = new IndexesModel("Blood Pressure", "Normal", colors[3]);
        indexesList.add(indexBp);

        // Index Element
        IndexesModel indexMhr = new IndexesModel("Maximum Heart Rate", "189.00", colors[4]);
        indexesList.add(indexMhr);

        // Index Element
        IndexesModel waterNeeded = new IndexesModel("Water Required", "0.96 litres", colors[5]);
        indexesList.add(waterNeeded);

        // The list is filled after setAdapter has run, so the adapter has to be told to rebind.
        adapter.notifyDataSetChanged();
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge, column c gets spacing - c*spacing/spanCount on the left and
                // (c+1)*spacing/spanCount on the right. For spacing 20 and 2 columns, column 0
                // gets 20 and 10 and column 1 gets 10 and 20. The middle gap is then 10 + 10 = 20,
                // the same as each outer edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                // The multiplication comes before the division so odd spacing still adds up. For
                // spacing 27, column 0's right is 13 and column 1's left is 14, which together
                // make 27.
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, but every row gets bottom spacing, so each
                // vertical gap is exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0. For spacing 20 and 2 columns, column 0 gets
                // 0 and 10, and column 1 gets 10 and 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Here every row after the first takes the gap on its top, so neither the first
                // row's top nor the last row's bottom gets spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // The result is rounded to the nearest pixel: 10dp at density 2.625 is 26.25, which
        // becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
