/*
 * Mutable record of one user's profile for the local database. It holds identity and contact
 * details, an address, phone and device strings, payment and card values, social ids, team card
 * data and four flags. Each field has a plain getter and setter with no checks or conversion, so
 * every value is stored exactly as passed, including null. Text fields start null except email,
 * password and gender, which start empty. age starts at 0, and the flags start false except
 * apiLog.
 */
package com.ixvorix.chelsea.db.bean;

public class ProfileBean {

    // email, password and gender are NOT NULL columns of the profile table
    private String id = null;
    /**
     * phone, phoneFormatted and phoneNumber are separate strings; no setter derives one from
     * another, so each must be set on its own.
     */
    private String phone = null;
    private String phoneFormatted = null;
    private String phoneNumber = null;
    private String phoneId = null;
    private String email = "";
    private String password = "";
    /**
     * radiusUsername and macAddress are plain strings with no format check here.
     */
    private String radiusUsername = null;
    private String macAddress = null;
    private String name = null;
    private String middleName = null;
    private String lastName = null;
    private String initials = null;
    /**
     * birthdate is kept as text with no parsing, and age is a separate int that nothing here
     * computes from it.
     */
    private String birthdate = null;
    private String phonePrefix = null;
    /**
     * The address fields are independent strings, each null until set.
     */
    private String addressId = null;
    private String line1 = null;
    private String city = null;
    private String zip = null;
    private String country = null;
    /**
     * phoneName, phoneOs, phoneType and carrier are free text with no validation.
     */
    private String phoneName = null;
    private String phoneOs = null;
    private String phoneType = null;
    private String carrier = null;
    /**
     * Held as strings, so a value such as a card ending 0042 keeps its leading zeros.
     */
    private String stripeCustomerId = null;
    private String cardLastFour = null;
    /**
     * fbId, gpId, twId and liId are plain strings, null until set.
     */
    private String fbId = null;
    private String gpId = null;
    private String twId = null;
    private String liId = null;
    private String gender = "";
    /**
     * 0 is both the default and an ordinary value, so an unset age cannot be told apart from an
     * age of 0.
     */
    private int age = 0;
    private String confCode = null;
    /**
     * teamCardNumber is a string, so leading zeros and separators survive as given.
     */
    private String teamCardNumber = null;
    private String teamCardName = null;
    private boolean fiveGHZ = false;
    private boolean activated = false;
    /**
     * apiLog is the only flag that starts true; fiveGHZ, activated and conf18 start false.
     */
    private boolean apiLog = true;
    private boolean conf18 = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneFormatted() {
        return phoneFormatted;
    }

    public void setPhoneFormatted(String phoneFormatted) {
        this.phoneFormatted = phoneFormatted;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * There is no null check: passing null replaces the empty-string default, and setPassword and
     * setGender behave the same way.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRadiusUsername() {
        return radiusUsername;
    }

    public void setRadiusUsername(String radiusUsername) {
        this.radiusUsername = radiusUsername;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneOs() {
        return phoneOs;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getGpId() {
        return gpId;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public String getTwId() {
        return twId;
    }

    public void setTwId(String twId) {
        this.twId = twId;
    }

    public String getLiId() {
        return liId;
    }

    public void setLiId(String liId) {
        this.liId = liId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    /**
     * Accepts any int, negatives included.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public String getConfCode() {
        return confCode;
    }

    public void setConfCode(String confCode) {
        this.confCode = confCode;
    }

    public String getTeamCardNumber() {
        return teamCardNumber;
    }

    public void setTeamCardNumber(String teamCardNumber) {
        this.teamCardNumber = teamCardNumber;
    }

    public String getTeamCardName() {
        return teamCardName;
    }

    public void setTeamCardName(String teamCardName) {
        this.teamCardName = teamCardName;
    }

    public boolean isFiveGHZ() {
        return fiveGHZ;
    }

    public void setFiveGHZ(boolean fiveGHZ) {
        this.fiveGHZ = fiveGHZ;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isApiLog() {
        return apiLog;
    }

    public void setApiLog(boolean apiLog) {
        this.apiLog = apiLog;
    }

    public boolean isConf18() {
        return conf18;
    }

    public void setConf18(boolean conf18) {
        this.conf18 = conf18;
    }
}
