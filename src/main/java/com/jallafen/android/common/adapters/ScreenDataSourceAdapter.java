/*
 * Flattens a list of sections, each holding a "rows" list, into one list for a sticky-header
 * ListView, and maps each flat position to a section and a row in it. Subclasses fill sections in
 * generateViewModelDebounced, which generateViewModel schedules on the main looper. Each row map
 * names its ItemView class in "type". getView reuses a recycled view of that class or builds a new
 * one by reflection through its Context constructor. Data changes go out through the
 * ScreenDataSourceDelegate and row taps through the SelectionDelegate, both given at construction.
 */
package com.jallafen.android.common.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallafen.android.common.views.ItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** Sections of "rows"; a row is a map whose "type" is the ItemView class that shows it. */
public class ScreenDataSourceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    public interface ScreenDataSourceDelegate {
        void dataSourceUpdated(String key);
    }

    public interface SelectionDelegate {
        void selected(String scheme, String domain, String selector);
    }

    protected final Context context;
    /**
     * Each map needs a "rows" entry holding a List of row maps. A section with no rows adds
     * nothing to the count.
     */
    protected List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
    private final ScreenDataSourceDelegate screenDelegate;
    private final SelectionDelegate selectionDelegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable generateAction = new Runnable() {
        public void run() {
            generateViewModelDebounced();
        }
    };

    public ScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate) {
        this.context = context;
        this.screenDelegate = screenDelegate;
        this.selectionDelegate = selectionDelegate;
    }

    /** Builds the rows once the calls made before the main thread is idle are all in. */
    public void generateViewModel() {
        // Three calls before the looper gets to the queue leave one queued action, so the build
        // runs once. It runs on the main thread even when this is called from a worker.
        handler.removeCallbacks(generateAction);
        handler.post(generateAction);
    }

    /**
     * Empty here; subclasses rebuild sections in it and can report the change with
     * notifyDelegateDataUpdated.
     */
    protected void generateViewModelDebounced() {
    }

    public Boolean canShowData() {
        return true;
    }

    protected void notifyDelegateDataUpdated(String key) {
        screenDelegate.dataSourceUpdated(key);
    }

    public void selected(String scheme, String domain, String selector) {
        selectionDelegate.selected(scheme, domain, selector);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(int section) {
        return (List<Map<String, Object>>) sections.get(section).get("rows");
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += rows(i).size();
        }
        return count;
    }

    @Override
    public long getHeaderId(int position) {
        int section = 0;
        // Subtracts section sizes until the position fits. With sections of 2 and 3 rows, position
        // 3 passes section 0 (3 - 2 = 1) and stops in section 1, whose index is the header id.
        // Position must be below getCount, or rows() is asked for a section past the end.
        while (position >= rows(section).size()) {
            position -= rows(section++).size();
        }
        return section;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        // Repeats the subtraction up to the found section. In the 2-and-3 example, position 3
        // loses 2 and picks row 1 of section 1.
        int section = (int) getHeaderId(position);
        for (int i = 0; i < section; i++) {
            position -= rows(i).size();
        }
        return rows(section).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so an id follows the position, not the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> row = getItem(position);
        Class<?> type = (Class<?>) row.get("type");
        try {
            // A recycled view is reused only if it is already of the row's class. Otherwise the
            // class must have a public constructor taking a Context, and any reflective failure is
            // rethrown as an IllegalStateException.
            ItemView view = (ItemView) (type.isInstance(convertView) ? convertView : type.getConstructor(Context.class).newInstance(context));
            view.setSelectionDelegate(selectionDelegate);
            view.setData(row);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Headers are blank Views; rows are grouped only by the ids that getHeaderId returns.
        return convertView != null ? convertView : new View(context);
    }
}
