/*
 * Feeds every touch the RecyclerView sees to a GestureDetector without claiming any, so scrolling
 * and other touch listeners carry on. The detector's single tap up and long press callbacks each
 * find the row under the event. When that row has an adapter position, they call the listener's
 * onItemClick or onItemLongClick with the row and its position.
 */
package ch.nth.news.common.reorderlist;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks.
 */
public class ItemTouchListenerAdapter implements RecyclerView.OnItemTouchListener {

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(RecyclerView parent, View clickedView, int position);

        void onItemLongClick(RecyclerView parent, View clickedView, int position);
    }

    private final RecyclerView mRecyclerView;
    private final RecyclerViewOnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public ItemTouchListenerAdapter(RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
        mRecyclerView = recyclerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // A touch between rows, or on a row whose adapter position is NO_POSITION, calls
                // nothing.
                int position = view == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(mRecyclerView, view, position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // Same lookup as a tap, so a long press only reports rows that have an adapter
                // position.
                int position = view == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemLongClick(mRecyclerView, view, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning false leaves the events with the RecyclerView, so this listener's onTouchEvent
        // is never given any.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
