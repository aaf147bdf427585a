/*
 * One school entry: a numeric id, a name and a code, of which only the name can be changed after
 * parsing. toString returns that name, or null if none was set.
 */
package in.org.teldetro.pozo;

public class SchoolData {

    private int id;
    private String schoolName;
    private String schoolCode;

    public int getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    //the searchable school list shows the name
    @Override
    public String toString() {
        return schoolName;
    }
}
