// Stand-in for the UserVoice SDK (not served): the forum site and the user it is opened for.
package com.uservoice.uservoicesdk;

public class Config {
    final String site;
    private String guid;
    private String name;
    private String email;

    public Config(String site) {
        this.site = site;
    }

    public void identifyUser(String guid, String name, String email) {
        this.guid = guid;
        this.name = name;
        this.email = email;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
