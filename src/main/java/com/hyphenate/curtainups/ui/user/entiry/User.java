package com.hyphenate.curtainups.ui.user.entiry;

/**
 * A user's profile as the server sends it ({"user": {...}}), also a row of the phone contacts.
 */
public class User {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    /**
     * Profile fields. initialLetter is the section letter of the phone contacts list; isExise
     * says the phone number belongs to a user of the app.
     */
    public static class UserBean {
        private String username;
        private String firstName;
        private String lastName;
        private String avatar;
        private String city;
        private String country;
        private String phone;
        private String gender;
        private String dob;
        private String initialLetter;
        private boolean isExise;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGender() {
            return gender;
        }

        public String getDob() {
            return dob;
        }

        public String getInitialLetter() {
            return initialLetter;
        }

        public void setInitialLetter(String initialLetter) {
            this.initialLetter = initialLetter;
        }

        public boolean isExise() {
            return isExise;
        }

        public void setExise(boolean exise) {
            isExise = exise;
        }
    }
}
