/*
 * Horizontal strip of page thumbnails in which one page is selected. The selection is tracked as
 * an index into the adapter's list, marked by a highlight view on that item, and reported to an
 * OnPageChangeListener. Callers fill the list through getPageAdapter(), then move the selection
 * with setPage, setPageById, nextPage or prevPage, or the user taps a thumbnail; all of these end
 * in selectPage. The adapter is an inner class, so its holders read curPos and call back into
 * selectPage. Inserting a page at or before the selection shifts the index so the same page stays
 * selected.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagesView extends RecyclerView {
    /**
     * Built from a BasePresenter and handed to ImageLoader with every thumbnail load.
     */
    private final ErrorHandler errorHandler;
    private final LinearLayoutManager layoutManager;
    private final PageAdapter adapter;
    private OnPageChangeListener pageListener;
    /**
     * Index of the selected page; starts at 0 and is read by PageHolder.bind to decide which item
     * shows the highlight.
     */
    private int curPos;

    public PagesView(Context context) {
        this(context, null);
    }

    public PagesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        errorHandler = new BasePresenter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        setLayoutManager(layoutManager);

        adapter = new PageAdapter();
        setAdapter(adapter);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    public PageAdapter getPageAdapter() {
        return adapter;
    }

    /**
     * No range check here: with a listener set, pos must be a valid index because selectPage
     * fetches that page from the adapter.
     */
    public void setPage(boolean focus, int pos) {
        selectPage(focus, pos);
    }

    public void setPageById(boolean focus, String pageId) {
        // An id not in the list gives -1 and is ignored, leaving the selection unchanged.
        int pos = adapter.indexOfPage(pageId);
        if (pos >= 0) {
            selectPage(focus, pos);
        }
    }

    public void nextPage() {
        int posValue = getCurPos();
        // On an empty list the bound is -1, so nothing moves; at the last page the call also does
        // nothing.
        if (posValue < adapter.getItemCount() - 1) {
            posValue += 1;
            setCurPos(posValue);
        }
    }

    public void prevPage() {
        int posValue = getCurPos();
        if (posValue > 0) {
            posValue -= 1;
            setCurPos(posValue);
        }
    }

    /**
     * Used by thumbnail taps. Unlike setCurPos(int), it does not skip a page that is already
     * selected, so tapping the current thumbnail reports it again with focus true.
     */
    private void setCurPos(String pageId) {
        int pos = adapter.indexOfPage(pageId);
        if (pos >= 0) {
            selectPage(true, pos);
        }
    }

    private void setCurPos(int posValue) {
        // Reselecting the same index is skipped, so nextPage and prevPage never report a change
        // without moving.
        if (curPos != posValue) {
            selectPage(true, posValue);
        }
    }

    private void selectPage(boolean focus, int newPos) {
        // Both items are refreshed before curPos is overwritten: the new one to show the
        // highlight, the old one (still held in curPos) to hide it. Assigning first would refresh
        // only the new position.
        adapter.notifyItemChanged(newPos);
        adapter.notifyItemChanged(curPos);
        curPos = newPos;

        // Scroll only when the selected page is not fully visible
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // Example: with pages 3 to 6 fully visible, selecting 8 scrolls so 8 is shown, while
        // selecting 5 leaves the strip where it is.
        if (curPos < first) {
            scrollToPosition(curPos);
        } else if (curPos > last) {
            scrollToPosition(curPos);
        }

        if (pageListener != null) {
            // total is the current item count, so a listener can tell the first and last page
            // apart.
            pageListener.onPageChanged(focus, curPos, adapter.getItemCount(), adapter.getPage(curPos));
        }
    }

    private int getCurPos() {
        return curPos;
    }

    public static interface OnPageChangeListener {
        void onPageChanged(boolean focus, int curPos, int total, Page page);
    }

    /**
     * Holds an id used for lookup and a name that is handed to ImageLoader as the image to load.
     */
    public static class Page {
        private String id;

        private String name;

        public Page(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Keeps its own list of pages; setPages copies the caller's list, so later changes to that
     * list are not seen until it is passed again.
     */
    public class PageAdapter extends RecyclerView.Adapter {
        private final ArrayList<Page> pages;
        private final LayoutInflater inflater;

        PageAdapter() {
            pages = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PageHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PageHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_page, parent, false);
            return new PageHolder(view);
        }

        public void bindHolder(PageHolder holder, int position) {
            holder.bind(position, pages.get(position));
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        public void setPages(List<Page> pageList) {
            pages.clear();
            pages.addAll(pageList);
            notifyDataSetChanged();
        }

        // Inserts the page before or after the page with the given id
        public void insertPage(String pageId, boolean before, Page page) {
            int pos = -1;
            // The anchor is the first page with a matching id; if none matches, nothing is
            // inserted, which includes an empty list.
            for (int i = 0; i < pages.size(); i++) {
                Page cur = pages.get(i);
                String id = cur.getId();
                if (id.equals(pageId)) {
                    pos = i;
                    break;
                }
            }

            if (pos >= 0) {
                if (before) {
                    pages.add(pos, page);
                    notifyItemInserted(pos);
                    // Items after the insert are refreshed because their shown number is position
                    // + 1. Example: pages A, B with B selected at 1; inserting before B puts the
                    // page at 1, refreshes position 2 (count 3 - 1 - 1 = 1) and moves the
                    // selection to 2.
                    notifyItemRangeChanged(pos + 1, pages.size() - pos - 1);
                    // The selected page moved one on; its new position is selected and reported.
                    if (pos <= curPos) {
                        selectPage(false, curPos + 1);
                    }
                } else {
                    int insertPos = pos + 1;
                    // The anchor was the last page, so the new page is appended.
                    if (insertPos >= pages.size()) {
                        pages.add(page);
                    } else {
                        pages.add(insertPos, page);
                    }
                    notifyItemInserted(insertPos);
                    notifyItemRangeChanged(insertPos + 1, pages.size() - insertPos - 1);
                    // Example: pages A, B, C with C selected at 2; inserting after A puts the page
                    // at 1, refreshes 2 and 3, and reselects 3 so C stays highlighted. The move is
                    // reported with focus false.
                    if (insertPos <= curPos) {
                        selectPage(false, curPos + 1);
                    }
                }
            }
        }

        public void reorderPages(List<String> pageIds) {
            // Ids absent from the current list are skipped, and pages whose id is not listed are
            // dropped; a repeated id adds the same page twice. curPos keeps its numeric value, so
            // the highlight stays at the same index, which may now hold another page.
            Map<String, Page> pageMap = new HashMap<>();
            for (Page page : pages) {
                pageMap.put(page.getId(), page);
            }

            pages.clear();
            for (String pageId : pageIds) {
                Page page = pageMap.get(pageId);
                if (page != null) {
                    pages.add(page);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Linear search that returns the first match, or -1 when no page has the id, including a
         * null id.
         */
        public int indexOfPage(String pageId) {
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                if (page.getId().equals(pageId)) {
                    return i;
                }
            }
            return -1;
        }

        public Page getPage(int curPos) {
            return pages.get(curPos);
        }

        class PageHolder extends RecyclerView.ViewHolder {

            private TextView indexView;
            private ImageView pageImage;
            private View selectView;

            public PageHolder(View itemView) {
                super(itemView);
                indexView = itemView.findViewById(R.id.tv_index);
                pageImage = itemView.findViewById(R.id.iv_page);
                selectView = itemView.findViewById(R.id.view_select);
            }

            public void bind(int position, final Page page) {
                // Shown numbers are one-based.
                indexView.setText(String.format("%d", position + 1));
                ImageLoader.getInstance().loadImage(page.getName(), new ImageLoader.DrawableCallback() {
                    @Override
                    public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> request) {
                        // Each load skips the fade animation and shows a placeholder until the
                        // image is ready. The image is sized to 300 by 300, and Glide caches both
                        // the original and the resized image on disk.
                        request.dontAnimate()
                                .placeholder(R.drawable.ppt_loading_icon)
                                .override(300, 300)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .into(pageImage);
                    }
                }, errorHandler);

                if (position == getCurPos()) {
                    selectView.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so items keep the same
                    // size when the selection moves.
                    selectView.setVisibility(INVISIBLE);
                }
                // The listener is set on every bind because holders are reused for other pages;
                // the captured page ties the tap to the page now bound.
                pageImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurPos(page.getId());
                    }
                });
            }
        }
    }
}
