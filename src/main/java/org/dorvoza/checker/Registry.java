package org.dorvoza.checker;

/**
 * Environment checks shown by Component. Every method returns display text or a value for the
 * user, except getScore.
 */
public interface Registry {

    String readKeyByRegistry(String softwarePath, String key);
    String findScrcpyEnv();
    String findAdbEnv();
    String showVersion(String cmd,String checkKey);
    Boolean findKeyByRegistry(String key);
    String checkProcessGroup(String keyName);
    String checkProcessOnce(String keyName);
    Integer getScore();

    String getJdkInfo();
}
