/*
 * Toggles between the list and a separate empty view, deciding by MyApplication's selected-image
 * count rather than by the adapter's item count. setAdapter registers one shared observer and runs
 * it immediately, so setEmptyView and setMyApplication must be called first for that initial check
 * to apply.
 */
package com.valrelin.marriagevideomaker.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.MyApplication;

public class EmptyRecyclerView extends RecyclerView {
    private AdapterDataObserver dataObserver = new EmptyStateObserver();
    public View emptyView;
    public MyApplication myApplication;

    public EmptyRecyclerView(Context context) {
        this(context, null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.dataObserver);
        }
        // Applies the state at once, because a newly registered observer only runs when the
        // adapter later reports a change.
        this.dataObserver.onChanged();
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    public void setMyApplication(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    public EmptyRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    // Shows the empty view instead of the list while no images are selected.
    class EmptyStateObserver extends AdapterDataObserver {
        /**
         * Only full data-set notifications reach this method; item-range notifications go to the
         * base observer's no-op methods and leave visibility unchanged.
         */
        @Override
        public void onChanged() {
            if (EmptyRecyclerView.this.getAdapter() != null && EmptyRecyclerView.this.emptyView != null) {
                // With no MyApplication set, the list always shows; otherwise only an empty
                // selection (size 0) shows the empty view.
                if (EmptyRecyclerView.this.myApplication == null || EmptyRecyclerView.this.myApplication.GetSelectedImage().size() != 0) {
                    EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                    EmptyRecyclerView.this.setVisibility(View.VISIBLE);
                    return;
                }
                EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                EmptyRecyclerView.this.setVisibility(View.GONE);
            }
        }
    }
}
