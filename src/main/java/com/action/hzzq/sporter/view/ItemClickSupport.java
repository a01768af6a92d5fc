/*
 * Adds item click and long-click callbacks to a RecyclerView, reporting the adapter position of
 * the tapped child. One instance is stored in the RecyclerView's tag under
 * R.id.item_click_support, so of returns the same object on repeated calls and detach can find it
 * again. The instance listens for children attaching and puts its two shared view listeners on
 * each child; those listeners look up the child's view holder to get the position.
 */
package com.action.hzzq.sporter.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.action.hzzq.sporter.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read from the view holder at click time, so it follows adapter
            // changes; it can be RecyclerView.NO_POSITION while a layout is pending.
            if (itemClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView, viewHolder.getAdapterPosition(), v);
            }
        }
    };
    private View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, viewHolder.getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A child gets a view listener only if the matching item listener is set when it
            // attaches; children attached earlier get it when they attach again. Clearing an item
            // listener leaves the view listener on the child, and the null check in it then
            // ignores the click.
            if (itemClickListener != null) {
                view.setOnClickListener(viewClickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(viewLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public static ItemClickSupport of(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    }

    /**
     * Stops listening for child attachment and clears the tag, returning the removed instance, or
     * null if none was attached; view listeners already on children stay there.
     */
    public static ItemClickSupport detach(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support != null) {
            support.unbind(recyclerView);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    private void unbind(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        view.setTag(R.id.item_click_support, null);
    }

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView parent, int position, View v);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(RecyclerView parent, int position, View v);
    }
}
