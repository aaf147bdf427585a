/*
 * Specialises the searchable dialog for schools: newInstance fills the inherited items, and the
 * school listener is wrapped in a base listener that casts each tapped object back to SchoolData.
 */
package in.org.teldetro.util;

import in.org.teldetro.pozo.SchoolData;

import java.util.List;

//the searchable list over schools: hands the picked SchoolData to its listener
public class SerchableSchoolListDialog extends SearchableListDialog {

    public interface SearchableItem {
        void onSearchableItemClicked(SchoolData item, int position);
    }

    public static SerchableSchoolListDialog newInstance(List<?> schools) {
        SerchableSchoolListDialog dialog = new SerchableSchoolListDialog();
        dialog.items = schools;
        return dialog;
    }

    public void setOnSearchableItemClickListener(final SearchableItem searchableItem) {
        super.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Items must be SchoolData objects; newInstance accepts any list, but anything
                // else fails this cast with ClassCastException.
                searchableItem.onSearchableItemClicked((SchoolData) item, position);
            }
        });
    }
}
