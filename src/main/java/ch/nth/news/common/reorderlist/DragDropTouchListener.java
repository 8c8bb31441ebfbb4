/*
 * Reorders RecyclerView rows by dragging. Each touch down records its y and the adapter position
 * under it. startDrag, called after such a down, snapshots that row into an ImageView laid over
 * the activity's decor view and hides the real row. While the copy exists, onInterceptTouchEvent
 * claims the gesture and each move becomes onItemSwitch calls, one per adjacent step. Lift or
 * cancel removes the copy, shows the row again and reports the final position to onItemDrop.
 */
package ch.nth.news.common.reorderlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drags a row of a RecyclerView: {@link #startDrag()} lifts the row last touched, a copy of it
 * follows the finger in the activity's window, and each time the finger passes the middle of
 * another row the dragged row takes its place, until the finger lifts and the row is dropped.
 */
public abstract class DragDropTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView mRecyclerView;
    private final Activity mActivity;
    private int mTopMargin;
    private float mDownY;
    private int mDownPosition = RecyclerView.NO_POSITION;
    private int mCurrentPosition = RecyclerView.NO_POSITION;
    private View mDraggedRow;
    private ImageView mFloatingRow;

    public DragDropTouchListener(RecyclerView recyclerView, Activity activity) {
        mRecyclerView = recyclerView;
        mActivity = activity;
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }

    public void startDrag() {
        // If there is no recorded down, or that row is not laid out, findViewByPosition finds
        // nothing and the drag doesn't start.
        View row = mDownPosition == RecyclerView.NO_POSITION ? null
                : mRecyclerView.getLayoutManager().findViewByPosition(mDownPosition);
        if (row == null) {
            return;
        }
        mCurrentPosition = mDownPosition;
        onItemReorderStart(mRecyclerView, mCurrentPosition);
        // A zero-sized row still gets a 1×1 bitmap, since a bitmap needs positive sides. The row
        // is drawn before it is hidden, so the copy shows its content.
        Bitmap copy = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(copy));
        mFloatingRow = new ImageView(mActivity);
        mFloatingRow.setImageBitmap(copy);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mFloatingRow,
                new FrameLayout.LayoutParams(row.getWidth(), row.getHeight()));
        mDraggedRow = row;
        mDraggedRow.setVisibility(View.INVISIBLE);
        // Places the copy at the y of the down that started the drag, so it appears under the
        // finger.
        moveFloatingRow(mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
            mDownPosition = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
        }
        // Returning true only during a drag sends the rest of the gesture to onTouchEvent;
        // otherwise the list scrolls as usual.
        return mFloatingRow != null;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (mFloatingRow == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatingRow(event.getY());
                View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int target = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
                // The row under the finger must be another adapter row, and the finger must have
                // passed that row's middle in the direction of travel.
                if (target != RecyclerView.NO_POSITION && target != mCurrentPosition
                        && crossedMiddle(row, event.getY(), target > mCurrentPosition)) {
                    // one row at a time, so the rows passed over each move up or down by one
                    while (mCurrentPosition != target) {
                        // Going from 2 to target 5 calls onItemSwitch(2,3), then (3,4), then
                        // (4,5).
                        int next = mCurrentPosition + (target > mCurrentPosition ? 1 : -1);
                        onItemSwitch(recyclerView, mCurrentPosition, next);
                        mCurrentPosition = next;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((ViewGroup) mFloatingRow.getParent()).removeView(mFloatingRow);
                mFloatingRow = null;
                mDraggedRow.setVisibility(View.VISIBLE);
                onItemDrop(recyclerView, mCurrentPosition);
                break;
            default:
                break;
        }
    }

    private static boolean crossedMiddle(View row, float y, boolean downwards) {
        // For a row with top 100 and height 60 the middle is 130: moving down, y 130 switches and
        // y 125 doesn't.
        float middle = row.getTop() + row.getHeight() / 2f;
        return downwards ? y >= middle : y <= middle;
    }

    private void moveFloatingRow(float y) {
        int[] location = new int[2];
        mRecyclerView.getLocationInWindow(location);
        // Turns the RecyclerView-relative y into a window y, centres the copy on it and lifts the
        // copy by the top margin. With the list at window y 200, touch y 150, a row 80 high and
        // margin 0, the copy's y is 310.
        mFloatingRow.setY(location[1] + y - mFloatingRow.getLayoutParams().height / 2f - mTopMargin);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    protected abstract void onItemSwitch(RecyclerView recyclerView, int from, int to);

    protected abstract void onItemDrop(RecyclerView recyclerView, int position);

    /**
     * Called once per drag with the start position, before the snapshot is taken.
     */
    protected void onItemReorderStart(RecyclerView recyclerView, int position) {
    }
}
