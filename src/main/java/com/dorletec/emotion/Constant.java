package com.dorletec.emotion;

public class Constant {
    /**
     * Writers and readers of this value must share this exact key string.
     */
    public static final String VALUE_KEY = "index_value";

    /**
     * The app's server, read from the system property emotion.server.
     */
    public static String server() {
        return System.getProperty("emotion.server", "https://api.example");
    }
}
