// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt):
// the profile of the account that the caller puts on the device.
package com.sromku.simple.fb.entities;

public class Profile
{
    private final String id, firstName, middleName, lastName, email, locale;

    public Profile(String id, String firstName, String middleName, String lastName, String email, String locale)
    {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.email = email;
        this.locale = locale;
    }

    public String getId() { return id; }
    /**
     * Joins first and last name; the library returns Facebook's own name field.
     */
    public String getName() { return firstName + " " + lastName; }
    public String getFirstName() { return firstName; }
    public String getMiddleName() { return middleName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public String getLocale() { return locale; }
}
