/*
 * A DialogFragment that must be created with newInstance, with the title and listener set before
 * it is shown, because onCreateView reads all three. Each keystroke rebuilds the adapter from the
 * full item list. A tap passes the tapped object to the listener, if any, and always dismisses the
 * dialog.
 */
package in.org.teldetro.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.org.teldetro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//lists its items (their toString) under a title, with a search box that filters them
public class SearchableListDialog extends DialogFragment {

    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    /**
     * Protected so that subclasses' newInstance can fill it. It is kept as given and is the source
     * every filter pass reads from, while the adapter works on a copy.
     */
    protected List<?> items;
    private String title;
    private SearchableItem searchableItem;

    public static SearchableListDialog newInstance(List<?> items) {
        SearchableListDialog dialog = new SearchableListDialog();
        dialog.items = items;
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.searchable_list_dialog, container, false);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        EditText search = rootView.findViewById(R.id.search);
        ListView list_items = rootView.findViewById(R.id.list_items);
        tv_title.setText(title);

        // The adapter gets its own copy, because clear() below would otherwise empty items itself
        // and later filters would have nothing to search.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<Object>(items));
        list_items.setAdapter(adapter);
        list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchableItem != null) {
                    // position counts within the filtered list, not within items. With query "v"
                    // over [Asha, Ravi, Rao], Ravi is at 0 here though it is at 1 in items.
                    searchableItem.onSearchableItemClicked(adapter.getItem(position), position);
                }
                dismiss();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Locale.ENGLISH keeps the lower-casing independent of the device language; an
                // empty query matches every item, restoring the full list.
                String query = s.toString().toLowerCase(Locale.ENGLISH);
                adapter.clear();
                for (Object item : items) {
                    // A substring test anywhere in the text, not a prefix match.
                    if (item.toString().toLowerCase(Locale.ENGLISH).contains(query)) {
                        adapter.add(item);
                    }
                }
            }
        });
        return rootView;
    }
}
