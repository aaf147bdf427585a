/*
 * Wraps a list of SchoolData in a field named data.
 */
package in.org.teldetro.pozo;

import java.util.List;

public class SchoolPozo {

    private List<SchoolData> data;

    public List<SchoolData> getData() {
        return data;
    }
}
