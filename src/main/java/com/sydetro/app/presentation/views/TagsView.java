/*
 * Vertical list of tags, each shown as its name followed by its duration, with taps forwarded to
 * an optional OnClickTagListener. Callers fill it through getTagAdapter().setTags. Each holder
 * binds a Tag and routes its click through TagsView.onTagClick, which drops the event when no
 * listener is set.
 */
package com.sydetro.app.presentation.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetro.app.R;

import java.util.ArrayList;
import java.util.List;

public class TagsView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final TagAdapter adapter;
    private OnClickTagListener clickListener;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        setLayoutManager(layoutManager);

        adapter = new TagAdapter();
        setAdapter(adapter);
    }

    public TagAdapter getTagAdapter() {
        return adapter;
    }

    public void setOnClickTagListener(OnClickTagListener listener) {
        clickListener = listener;
    }

    /**
     * The single place where holder clicks reach the listener; without one, the tap is ignored.
     */
    private void onTagClick(Tag tag) {
        if (clickListener != null) {
            clickListener.onTagClicked(tag);
        }
    }

    public class TagAdapter extends RecyclerView.Adapter {
        private final ArrayList<Tag> tags;
        private final LayoutInflater inflater;

        TagAdapter() {
            tags = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TagHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TagHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_tag, parent, false);
            return new TagHolder(view);
        }

        public void bindHolder(TagHolder holder, int position) {
            holder.bind(tags.get(position));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public void setTags(List<Tag> tagList) {
            // Replaces the whole list and redraws every row; the caller's list is copied, so later
            // changes to it are not shown.
            tags.clear();
            tags.addAll(tagList);
            notifyDataSetChanged();
        }

        class TagHolder extends RecyclerView.ViewHolder {

            private TextView tagView;

            public TagHolder(View itemView) {
                super(itemView);
                tagView = itemView.findViewById(R.id.tv_tag);
            }

            public void bind(final Tag tag) {
                // Example: a tag named "Intro" with 125 seconds shows "Intro 02:05".
                tagView.setText(String.format("%s %s", tag.getName(), formatDuration(tag.getDuration())));
                // Set on every bind because holders are reused; the final tag makes the tap report
                // the tag now shown.
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick(tag);
                    }
                });
            }

            // Formats a duration in seconds as mm:ss
            public String formatDuration(long duration) {
                // Minutes are not wrapped into hours: 3725 seconds gives 62:05.
                long minutes = duration / 60;
                long seconds = duration % 60;
                return String.format("%02d:%02d", minutes, seconds);
            }
        }
    }

    /**
     * The duration is a count of seconds, as read by formatDuration.
     */
    public static class Tag {
        private String name;

        private long duration;

        public Tag(String name, long duration) {
            this.name = name;
            this.duration = duration;
        }

        public String getName() {
            return name;
        }

        public long getDuration() {
            return duration;
        }
    }

    public static interface OnClickTagListener {
        void onTagClicked(Tag tag);
    }
}
