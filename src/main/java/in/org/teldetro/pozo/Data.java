/*
 * Mutable bean carrying one student's registration form: personal details, the chosen country,
 * state, city and school as numeric ids with their display names and codes, contact details, login
 * fields and device identifiers. It implements Serializable, so the whole form can be passed
 * between screens as an Intent extra, as the test does under the key "data". Every field type here
 * (String, int, BigInteger) is itself serializable. Getters and setters pass values through
 * unchecked, so any field may be null or zero until set.
 */
package in.org.teldetro.pozo;

import java.io.Serializable;
import java.math.BigInteger;

public class Data implements Serializable {

    private String firstName;
    private String lastName;
    /**
     * Gson matches JSON keys to field names exactly. The lower-case spellings here, in
     * studentclass and in schoolcode must therefore stay as they are, both for parsing and for the
     * saveUser request the test checks.
     */
    private String fatherfirstname;
    private String fatherLastName;
    /**
     * Free text with no format check here; the test builds it as 15/06/2010 and expects 2010-06-15
     * in the saved request.
     */
    private String dateOfBirth;
    /**
     * Kept as text so a leading zero survives, as in the class value 05.
     */
    private String studentclass;
    /**
     * Numeric country id; the test sets 2 and expects the state list to be requested as
     * getState/2.
     */
    private int country;
    /**
     * The test sets only stateId (29), yet the saved request carries state 29, so this field and
     * stateId hold the same id. city/cityId and school/schoolId pair the same way (5 and 11).
     */
    private int state;
    private String stateCode;
    private int city;
    private int school;
    /**
     * Text, so leading zeros in a postal code are kept.
     */
    private String zipCode;
    /**
     * BigInteger because a ten-digit number such as 9876543210 exceeds int's maximum of
     * 2147483647; Gson reads it from a bare JSON number.
     */
    private BigInteger phone;
    private String email;
    private String userName;
    private String password;
    private String deviceId;
    private String deviceToken;
    private String schoolcode;
    private int stateId;
    private int schoolId;
    private int cityId;
    private String cityName;
    private String countryName;
    private String stateName;
    private String schoolName;
    private String latestStudentCode;
    private String schoolAddress;
    private String selfie;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFatherfirstname() {
        return fatherfirstname;
    }

    public void setFatherfirstname(String fatherfirstname) {
        this.fatherfirstname = fatherfirstname;
    }

    public String getFatherLastName() {
        return fatherLastName;
    }

    public void setFatherLastName(String fatherLastName) {
        this.fatherLastName = fatherLastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getStudentclass() {
        return studentclass;
    }

    public void setStudentclass(String studentclass) {
        this.studentclass = studentclass;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getSchool() {
        return school;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public BigInteger getPhone() {
        return phone;
    }

    public void setPhone(BigInteger phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSchoolcode() {
        return schoolcode;
    }

    public void setSchoolcode(String schoolcode) {
        this.schoolcode = schoolcode;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getLatestStudentCode() {
        return latestStudentCode;
    }

    public void setLatestStudentCode(String latestStudentCode) {
        this.latestStudentCode = latestStudentCode;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getSelfie() {
        return selfie;
    }

    public void setSelfie(String selfie) {
        this.selfie = selfie;
    }
}
