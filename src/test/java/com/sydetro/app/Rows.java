package com.sydetro.app;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person reads in a RecyclerView's rows. The list shows every row only on a tall screen: the tests
 * that use it run with @Config(qualifiers = TALL).
 */
public final class Rows {
    public static final String TALL = "h16000dp";

    private Rows() {
    }

    /** One string per row on screen: the texts of the given views joined by "|". */
    public static List<String> texts(RecyclerView list, int... ids) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() && list.findViewHolderForAdapterPosition(i) != null; i++) {
            StringBuilder row = new StringBuilder();
            for (int k = 0; k < ids.length; k++) {
                row.append(k == 0 ? "" : "|").append(((TextView) cell(list, i, ids[k])).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The view with this id in the row at position (on screen once the main looper is idle). */
    public static View view(RecyclerView list, int position, int id) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return cell(list, position, id);
    }

    /**
     * The text of the view with this id in a row bound for position from and then, before what it
     * loads for that has come, reused for position to.
     */
    public static String reused(RecyclerView list, int from, int to, int id) throws InterruptedException {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, from);
        list.getAdapter().bindViewHolder(row, to);
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static View cell(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
