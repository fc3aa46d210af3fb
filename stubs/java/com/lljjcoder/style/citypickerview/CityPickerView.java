// Stand-in for CityPickerView (liji.library.dev:citypickerview), not served by any registry: only the members this app calls.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A dialog with a province and a city wheel over the bundled data file /com/lljjcoder/province_city.json. */
public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig();
    private OnCityItemClickListener listener;
    private final List<ProvinceBean> provinces = new ArrayList<>();
    private final Set<String> gat = new HashSet<>(); // 港澳台, left out unless config.showGAT

    public void init(Context context) {
        this.context = context;
        if (!provinces.isEmpty()) return;
        try (InputStream in = getClass().getResourceAsStream("/com/lljjcoder/province_city.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONArray arr = new JSONObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("provinces");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                JSONArray c = o.getJSONArray("city");
                List<CityBean> cities = new ArrayList<>();
                for (int j = 0; j < c.length(); j++) cities.add(new CityBean(c.getString(j)));
                provinces.add(new ProvinceBean(o.getString("name"), cities));
                if (o.optBoolean("gat")) gat.add(o.getString("name"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("city data /com/lljjcoder/province_city.json not readable", e);
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> list = new ArrayList<>();
        for (ProvinceBean p : provinces) {
            if (config.showGAT || !gat.contains(p.getName())) list.add(p);
        }
        if (context == null || list.isEmpty()) return;
        final boolean withCity = config.wheelType != CityConfig.WheelType.PRO;
        final NumberPicker proPicker = new NumberPicker(context), cityPicker = new NumberPicker(context);
        fill(proPicker, list, config.province, config.provinceCyclic);
        fill(cityPicker, list.get(proPicker.getValue()).getCityList(), config.city, config.cityCyclic);
        proPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(cityPicker, list.get(newVal).getCityList(), null, config.cityCyclic));
        LinearLayout row = new LinearLayout(context);
        row.addView(proPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // In this stub a PRO_CITY_DIS wheel type still shows only the province and city wheels,
        // unlike the CityPickerView library, which adds a third wheel for districts with that
        // type.
        if (withCity) row.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView title = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setGravity(Gravity.CENTER);
        title.setText(config.title);
        title.setTextSize(config.titleTextSize);
        title.setTextColor(Color.parseColor(config.titleTextColor));

        AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(row)
                .setPositiveButton(config.confirmText, (d, which) -> {
                    ProvinceBean p = list.get(proPicker.getValue());
                    CityBean c = withCity ? p.getCityList().get(cityPicker.getValue()) : null;
                    if (listener != null) listener.onSelected(p, c, null); // no district data
                })
                .setNegativeButton(config.cancelText, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        if (!config.showBackground) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(config.confirmTextSize);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(config.cancelTextSize);
    }

    /** Shows the names of items (province or city beans) in picker, selecting the one named like selected. */
    private static void fill(NumberPicker picker, List<?> items, String selected, boolean cyclic) {
        String[] names = new String[items.size()];
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
            boolean match = selected != null && !selected.isEmpty()
                    && (names[i].startsWith(selected) || selected.startsWith(names[i]));
            if (match && index < 0) index = i;
        }
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(cyclic);
        picker.setValue(Math.max(index, 0));
    }
}
