/*
 * Backs SendActivity's list of possible receivers. It keeps one check flag per row in the adapter
 * rather than in the views, so recycled rows show the right state. Each change rescans all the
 * flags and tells the activity to show or hide its button. getReceivers and isToStory read the
 * flags when the user sends.
 */
package com.privarel.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privarel.android.R;
import com.privarel.android.activities.SendActivity;

import java.util.ArrayList;
import java.util.List;

/** Row 0 is the story, the others the friends; the Send button shows while any row is checked. */
public class SendAdapter extends RecyclerView.Adapter<SendAdapter.ViewHolder> {

    private final SendActivity activity;
    private final List<String> friends;
    private final boolean[] checked;

    public SendAdapter(SendActivity activity, List<String> friends) {
        this.activity = activity;
        this.friends = friends;
        // One flag more than there are friends, for the story row at index 0.
        checked = new boolean[friends.size() + 1];
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox name;

        ViewHolder(View v) {
            super(v);
            name = (CheckBox) v.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The old listener is removed before setChecked. Otherwise the recycled view's listener
        // would write this row's state into the position it showed before.
        holder.name.setOnCheckedChangeListener(null);
        holder.name.setText(position == 0 ? activity.getString(R.string.my_story) : friends.get(position - 1));
        holder.name.setChecked(checked[position]);
        holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The holder's current adapter position is read at click time, because the
                // position passed at bind time can go stale after changes.
                checked[holder.getAdapterPosition()] = isChecked;
                for (boolean c : checked) {
                    if (c) {
                        activity.showButton();
                        return;
                    }
                }
                activity.hideButton();
            }
        });
    }

    @Override
    public int getItemCount() {
        return checked.length;
    }

    public List<String> getReceivers() {
        List<String> receivers = new ArrayList<>();
        // Index i maps to friend i - 1. With friends [a, b] and flags [true, false, true],
        // receivers is [b] and isToStory is true.
        for (int i = 1; i < checked.length; i++)
            if (checked[i])
                receivers.add(friends.get(i - 1));
        return receivers;
    }

    public boolean isToStory() {
        return checked[0];
    }
}
