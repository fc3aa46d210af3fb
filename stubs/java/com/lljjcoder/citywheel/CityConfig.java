// Stand-in for CityPickerView (liji.library.dev:citypickerview), not served by any registry: only the members this app calls.
package com.lljjcoder.citywheel;

/** Picker settings; the fields are read by CityPickerView. visibleItemsCount, drawShadows and lineHeigh are accepted for
 * compatibility, the platform NumberPicker has no such settings. */
public class CityConfig {
    public enum WheelType { PRO, PRO_CITY, PRO_CITY_DIS }

    public String title = "选择地区", titleTextColor = "#585858", confirmText = "确定", cancelText = "取消";
    public int titleTextSize = 18, confirmTextSize = 16, cancelTextSize = 16, visibleItemsCount = 5, lineHeigh = 1;
    public WheelType wheelType = WheelType.PRO_CITY_DIS;
    public String province = "", city = "";
    public boolean showBackground = true, provinceCyclic = true, cityCyclic = true, drawShadows = true, showGAT = true;

    public static class Builder {
        private final CityConfig c = new CityConfig();

        public Builder title(String v) { c.title = v; return this; }

        public Builder titleTextSize(int v) { c.titleTextSize = v; return this; }

        public Builder titleTextColor(String v) { c.titleTextColor = v; return this; }

        public Builder confirmText(String v) { c.confirmText = v; return this; }

        public Builder confirmTextSize(int v) { c.confirmTextSize = v; return this; }

        public Builder cancelText(String v) { c.cancelText = v; return this; }

        public Builder cancelTextSize(int v) { c.cancelTextSize = v; return this; }

        public Builder setCityWheelType(WheelType v) { c.wheelType = v; return this; }

        public Builder showBackground(boolean v) { c.showBackground = v; return this; }

        public Builder visibleItemsCount(int v) { c.visibleItemsCount = v; return this; }

        public Builder province(String v) { c.province = v; return this; }

        public Builder city(String v) { c.city = v; return this; }

        public Builder provinceCyclic(boolean v) { c.provinceCyclic = v; return this; }

        public Builder cityCyclic(boolean v) { c.cityCyclic = v; return this; }

        public Builder drawShadows(boolean v) { c.drawShadows = v; return this; }

        public Builder setLineHeigh(int v) { c.lineHeigh = v; return this; }

        public Builder setShowGAT(boolean v) { c.showGAT = v; return this; }

        public CityConfig build() { return c; }
    }
}
