package com.dralerex.recyclerview;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Turns a horizontal list into a card carousel: a fling or drag stops with one card in the middle,
 * and the cards beside it are drawn smaller the farther they are from the middle.
 */
public class CardScaleHelper {

    private static final float SIDE_SCALE = 0.85f;

    private RecyclerView recyclerView;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        // Also called with (0, 0) after a layout that changes the shown cards.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scaleCards();
            }
        });
    }

    /**
     * Position of the card in the middle, counted from 1. It is 0 while no card is laid out.
     */
    public int getCurrentItemPos() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return 0;
        }
        View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
        return view == null ? 0 : recyclerView.getChildAdapterPosition(view) + 1;
    }

    private void scaleCards() {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            // 1 for the card in the middle, SIDE_SCALE from one card width away.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            float fraction = Math.min(1f, distance / child.getWidth());
            float scale = 1f - (1f - SIDE_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
