/*
 * Holds one person from a people list as plain strings with getters and setters. Nothing is parsed
 * or checked. Age, distance and coordinates stay as the server's text, and any field never set
 * stays null.
 */
package au.com.garvavo.francedating.pojo;

/**
 * A person as the people lists give one; every value is kept as the server's text.
 */
public class DatingPeople {
    /**
     * The text that Utils.isSelectedPersonInsideYourBlockList compares with the toid entries of
     * the block list, so it must match the server's form exactly.
     */
    private String id;
    /**
     * An address that ImageHelper.getBitmap can download; that call gives null rather than failing
     * when the picture can't be had.
     */
    private String picture;
    private String firstname;
    private String lastname;
    /**
     * Text, not a number: sorting or comparing by age needs parsing first, and parsing can fail on
     * an empty or non-numeric value.
     */
    private String age;
    private String sex;
    private String job;
    private String latitude;
    private String longitude;
    private String lastestlogintime;
    private String aboutme;
    private String address;
    /**
     * Kept exactly as sent, so any unit or rounding comes from the server and not from this class.
     */
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLastestlogintime(String lastestlogintime) {
        this.lastestlogintime = lastestlogintime;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
