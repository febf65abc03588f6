package com.fenreria.sdk;

/**
 * The three values that a manager of ads is created with; AdLoadManager holds them.
 */
public class AdLoadConfig {
    private final int first;
    private final int second;
    private final int third;

    /**
     * The values are stored as given; nothing here checks their range.
     */
    public AdLoadConfig(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
