package com.dorletec.emotion;

public class Constant {
    /**
     * Writers and readers of this value must share this exact key string.
     */
    public static final String VALUE_KEY = "index_value";
}
