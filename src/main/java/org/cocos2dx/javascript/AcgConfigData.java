package org.cocos2dx.javascript;

/**
 * Analytics keys of the game. Replace the placeholders with the real keys.
 */
public class AcgConfigData {
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public static final String THINKING_DATA_KEY = "YOUR_THINKING_DATA_APP_ID";
    public static final String THINKING_DATA_SERVER_URL = "YOUR_THINKING_DATA_SERVER_URL";
}
