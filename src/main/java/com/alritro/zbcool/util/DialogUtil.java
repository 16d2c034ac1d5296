/*
 * Shows a two-wheel province and city picker in an AlertDialog, built from the R.xml.city plist,
 * and reports the chosen pair through OnChoiceCityCallBack. The plist's first root entry holds a
 * list in which each element is a map, and that map's first entry pairs a province name with its
 * list of cities. ProvenceWheelAdapter shows the province names, while CityWheelAdapter shows one
 * province's cities. When the province wheel stops scrolling, the city adapter is switched to that
 * province's list and the city wheel is reset to its first item.
 */
package com.alritro.zbcool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alritro.machao.common.util.XmlParser;
import com.alritro.zbcool.R;

import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DialogUtil {

    /**
     * Called from the positive button with the province key and the city string at the wheels'
     * current positions.
     */
    public static interface OnChoiceCityCallBack {
        public void onChoice(String provence, String city);
    }

    public static void showCityDialog(Context context, final OnChoiceCityCallBack onChoiceCityCallBack) {
        final Map<String, List<Map<String, List<String>>>> plist;
        final List<Map<String, List<String>>> cityList;
        // Unchecked cast: the plist must have exactly this nested shape, or a ClassCastException
        // occurs later when its elements are read as these types.
        plist = (Map<String, List<Map<String, List<String>>>>) XmlParser.parsePlist(context, R.xml.city);

        // 读取到要的资源
        Map.Entry<String, List<Map<String, List<String>>>> entry = plist.entrySet().iterator().next();
        cityList = entry.getValue();

        View view = LayoutInflater.from(context).inflate(R.layout.wheel_picker_2, null);
        final WheelView provPickerWv = (WheelView) view.findViewById(R.id.wheel_picker_1);
        final WheelView cityPickerWv = (WheelView) view.findViewById(R.id.wheel_picker_2);
        provPickerWv.setWheelBackground(R.drawable.wheel_bg_holo);
        provPickerWv.setWheelForeground(R.drawable.wheel_val_holo);
        provPickerWv.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        cityPickerWv.setWheelBackground(R.drawable.wheel_bg_holo);
        cityPickerWv.setWheelForeground(R.drawable.wheel_val_holo);
        cityPickerWv.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);

        final ProvenceWheelAdapter provenceWheelAdapter = new ProvenceWheelAdapter(context, cityList);
        provPickerWv.setViewAdapter(provenceWheelAdapter);

        // Starts with the first province's cities to match the province wheel's initial position
        // of 0.
        final CityWheelAdapter cityWheelAdapter = new CityWheelAdapter(context, cityList.get(0).entrySet().iterator().next().getValue());
        cityPickerWv.setViewAdapter(cityWheelAdapter);

        provPickerWv.setVisibleItems(5); // Number of items
        cityPickerWv.setVisibleItems(5); // Number of items

        // wheel滑动监听
        provPickerWv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Reloads the cities only when scrolling finishes, then resets the city wheel to
                // index 0 so an earlier index past the end of the new list is not kept.
                List<String> citys = cityList.get(provPickerWv.getCurrentItem()).entrySet().iterator().next().getValue();
                cityWheelAdapter.updateCitys(citys);
                cityPickerWv.setCurrentItem(0);
            }
        });

        new AlertDialog.Builder(context).setView(view).setTitle("请选择城市").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both values come from the first entry of the selected province map, the same
                // entry the adapters display, so province and city stay paired.
                String provence = cityList.get(provPickerWv.getCurrentItem()).entrySet().iterator().next().getKey();
                String city = cityList.get(provPickerWv.getCurrentItem()).entrySet().iterator().next().getValue().get(cityPickerWv.getCurrentItem());
                if (onChoiceCityCallBack != null) {
                    onChoiceCityCallBack.onChoice(provence, city);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * One wheel item per list element, labelled with the key of that element's first map entry.
     */
    private static class ProvenceWheelAdapter extends AbstractWheelTextAdapter {

        private List<Map<String, List<String>>> mCityList;

        protected ProvenceWheelAdapter(Context context, List<Map<String, List<String>>> cityList) {
            super(context);
            this.mCityList = cityList;
        }

        @Override
        public int getItemsCount() {
            return mCityList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mCityList.get(index).entrySet().iterator().next().getKey();
        }
    }

    private static class CityWheelAdapter extends AbstractWheelTextAdapter {
        private List<String> mCityList;

        protected CityWheelAdapter(Context context, List<String> cityList) {
            super(context);
            this.mCityList = cityList;
        }

        /**
         * Replaces the shown list and notifies the wheel so it redraws with the new count and
         * texts.
         */
        public void updateCitys(List<String> cityList) {
            this.mCityList = cityList;
            notifyDataChangedEvent();
        }

        @Override
        public int getItemsCount() {
            return mCityList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mCityList.get(index);
        }
    }

}
