// Stand-in for CityPickerView (liji.library.dev:citypickerview), not served by any registry: only the members this app calls.
package com.lljjcoder.bean;

public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override public String toString() {
        return name;
    }
}
