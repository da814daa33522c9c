/*
 * Draws a bus line as a horizontally scrolling strip of station items and places live bus icons on
 * the stations and between them. setStationList inflates one item per station into an inner
 * horizontal LinearLayout and stores a StationHolder as each item's tag. The other methods reach a
 * station's views through stationContainer.getChildAt(index).getTag(), which relies on child order
 * matching stationList order. updateCars first resets the holders the previous call touched, then
 * marks each car either at its station or on the segment to the next one; setMode replays the last
 * car list and swaps the icon backgrounds. selectStation recolours the strip and scrolls using
 * widths cached in onLayout, and clear drops both lists until setStationList rebuilds them.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

public class ElectronBoardLayout extends HorizontalScrollView {
    private ArrayList<BusStation> stationList;
    private ArrayList<Car> carList;
    /**
     * Holders whose bus views the last updateCars call changed. The next call hides their bus
     * views and zeroes their counts before placing cars again, so untouched stations are never
     * reset. A holder can appear more than once, which only repeats the reset.
     */
    private ArrayList<StationHolder> busHolders;
    private LinearLayout stationContainer;

    /**
     * Both startY and touchHeight are computed lazily from the first item's line icon and stay 0
     * until that icon has been laid out.
     */
    private int startY;// 线路开始的Y位置
    private int touchHeight;// 线路图标的底部位置
    private int selectedIndex;// 选中的站
    /**
     * Taken from the second station item in onLayout, so it stays 0 with fewer than two stations
     * and selectStation then skips scrolling.
     */
    private float itemWidth;// 每一站的宽度
    private float viewWidth;// view的宽度

    /**
     * Any value other than 1 clears the bus icon backgrounds.
     */
    private int mode = 0;// 1：显示车辆图标背景
    /**
     * Counts the car icons drawn with a moving image in the current updateCars pass, in the order
     * of the cars list. It picks among normal1, normal2 and normal3, so the first such car gets
     * normal1, the second normal2 and every later one normal3.
     */
    private int activeBusCount = 0;

    public interface ItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public ItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public ElectronBoardLayout(Context context) {
        super(context);
        init(context);
    }

    public ElectronBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ElectronBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * View references for one station item, kept as the item view's tag. bus2 views show cars at
     * the station, bus3 shows the left half of a car heading to the next station, and bus1 shows
     * the right half of a car coming from the previous station. count2 and count1 count the cars
     * in the first two of those places.
     */
    public static class StationHolder {
        TextView nameText;
        TextView numberText;
        TextView bus1Text;
        TextView bus2Text;
        TextView bus3Text;
        ImageView bus1Icon;
        ImageView bus2Icon;
        ImageView bus3Icon;
        ImageView lineIcon;
        ImageView subwayIcon;
        ImageView collectIcon;
        ImageView offIcon;
        View itemView;
        int count1;
        int count2;
        View busIconLayout;
    }

    /**
     * Replays the last car list so the icons are rebuilt before the backgrounds are swapped; if no
     * cars have arrived yet, updateCars returns at once.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateCars(carList);
        refreshBackgrounds();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Applies the mode to every station item's bus icon area, reading one child per station, so it
     * assumes setStationList has built the items. After clear nothing happens because the list is
     * null.
     */
    private void refreshBackgrounds() {
        if (stationList == null) {
            return;
        }
        if (mode == 1) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                holder.busIconLayout.setBackgroundResource(R.drawable.eboard_bus_bg);
            }
        } else {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                holder.busIconLayout.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Computes startY on first use as the line icon's top plus a sixth of its height, e.g. top 40
     * and height 60 give 50, and caches touchHeight along with it. Any failure, such as there
     * being no item yet, is swallowed and 0 is returned, so a later call tries again.
     */
    public int getStart() {
        if (startY == 0) {
            try {
                View firstItemView = stationContainer.getChildAt(0);
                StationHolder holder = (StationHolder) firstItemView.getTag();
                startY = holder.lineIcon.getTop() + holder.lineIcon.getHeight() / 6;
                touchHeight = holder.lineIcon.getBottom();
            } catch (Exception e) {
            }
        }
        return startY;
    }

    /**
     * Same lazy computation as getStart, filling both cached values; it returns 0 until the first
     * item's line icon has a nonzero bottom.
     */
    public int getTouchHeight() {
        if (touchHeight == 0) {
            try {
                View firstItemView = stationContainer.getChildAt(0);
                StationHolder holder = (StationHolder) firstItemView.getTag();
                startY = holder.lineIcon.getTop() + holder.lineIcon.getHeight() / 6;
                touchHeight = holder.lineIcon.getBottom();
            } catch (Exception e) {

            }
        }
        return touchHeight;
    }

    /**
     * Never returns null: before any cars arrive it returns a new empty list, which is not stored.
     */
    public ArrayList<Car> getCarList() {
        return carList == null ? new ArrayList<Car>() : carList;
    }

    /**
     * Runs from every constructor. The station strip is the single child a HorizontalScrollView
     * allows, and both lists start empty so the list methods work before any data arrives.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        stationContainer = new LinearLayout(context);
        stationContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        stationContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(stationContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stationList = new ArrayList<BusStation>();
        busHolders = new ArrayList<StationHolder>();
        setSmoothScrollingEnabled(true);
    }

    /**
     * Returns an empty string for null. Otherwise it swaps ASCII and full-width round brackets for
     * the BRACKET_LEFT and BRACKET_RIGHT characters, so both spellings of a station name show the
     * same brackets.
     */
    public static String normalizeBrackets(String cn) {
        if (cn == null)
            return "";

        cn = cn.replace('(', BRACKET_LEFT).replace('（', BRACKET_LEFT).replace(')', BRACKET_RIGHT).replace('）',
                BRACKET_RIGHT);
        return cn;
    }

    private static final char BRACKET_LEFT = 0xfe35;
    private static final char BRACKET_RIGHT = 0xfe36;

    /**
     * True only for A to Z and a to z; digits, full-width Latin letters and other scripts give
     * false.
     */
    private static boolean isAsciiLetter(char c) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
            return true;
        else
            return false;
    }

    public ArrayList<BusStation> getStationList() {
        return stationList;
    }

    /**
     * Rebuilds every station item. The call does nothing for null or for a list equal element by
     * element to the current one, so repeated pushes of the same stations keep the existing views.
     * The lists are recreated here because clear sets them to null.
     */
    public void setStationList(ArrayList<BusStation> stations) {
        if (stations == null || stations.equals(stationList))
            return;
        if (stationList == null)
            stationList = new ArrayList<BusStation>();
        if (busHolders == null)
            busHolders = new ArrayList<StationHolder>();
        // Copies the elements into its own list rather than keeping the caller's list, so later
        // changes to that list do not reach this view.
        synchronized (stationList) {
            stationList.clear();
            stationList.addAll(stations);
        }

        stationContainer.removeAllViews();
        int count = stations.size();
        for (int i = 0; i < count; i++) {
            StationHolder holder = new StationHolder();
            View itemView = inflater.inflate(R.layout.electronboard_station_item, null);
            holder.nameText = (TextView) itemView.findViewById(R.id.station_name);
            holder.numberText = (TextView) itemView.findViewById(R.id.station_num);
            holder.bus1Text = (TextView) itemView.findViewById(R.id.busNum1);
            holder.bus2Text = (TextView) itemView.findViewById(R.id.busNum2);
            holder.bus3Text = (TextView) itemView.findViewById(R.id.busNum3);
            holder.bus1Icon = (ImageView) itemView.findViewById(R.id.busIcon1);
            holder.bus2Icon = (ImageView) itemView.findViewById(R.id.busIcon2);
            holder.bus3Icon = (ImageView) itemView.findViewById(R.id.busIcon3);
            holder.lineIcon = (ImageView) itemView.findViewById(R.id.line);
            holder.itemView = itemView.findViewById(R.id.stationItem);
            holder.subwayIcon = (ImageView) itemView.findViewById(R.id.icon_subway);
            holder.collectIcon = (ImageView) itemView.findViewById(R.id.icon_collect);
            holder.offIcon = (ImageView) itemView.findViewById(R.id.icon_off);
            holder.busIconLayout = itemView.findViewById(R.id.busIconLayout);
            itemView.setTag(holder);
            // Station numbers are 1-based, so the first station shows 1.
            holder.numberText.setText(String.valueOf(i + 1));
            holder.nameText.setText(normalizeBrackets(stations.get(i).name));
            // Captured per item so that each click reports its own position, which is also its
            // index in getStationList().
            final int index = i;
            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, index);
                    }
                }
            });
            if (!AppUtils.isBlankString(stations.get(i).nearsubway)) {
                holder.subwayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subwayIcon.setVisibility(View.GONE);
            }
            stationContainer.addView(itemView);
        }
    }

    /**
     * Null input is ignored and leaves the current icons in place. Each car is matched to the
     * first station whose id equals its staticinRefId: state 1 puts it at that station, and any
     * other state puts it on the segment to the next station. Cars whose station is not in the
     * list draw nothing. An exception is printed and ends the pass, and carList then keeps its old
     * value because it is stored only after every car is placed.
     */
    public void updateCars(ArrayList<Car> cars) {
        if (cars == null) {
            return;
        }
        activeBusCount = 0;
        try {
            // bus2Icon becomes INVISIBLE and keeps its space, while bus1Icon and bus3Icon become
            // GONE.
            for (StationHolder holder : busHolders) {
                holder.count1 = holder.count2 = 0;
                holder.bus1Text.setVisibility(View.INVISIBLE);
                holder.bus2Text.setVisibility(View.INVISIBLE);
                holder.bus3Text.setVisibility(View.INVISIBLE);
                holder.bus1Icon.setVisibility(View.GONE);
                holder.bus2Icon.setVisibility(View.INVISIBLE);
                holder.bus3Icon.setVisibility(View.GONE);
            }
            // Emptied so that it lists only the holders this pass touches.
            busHolders.clear();
            int count = cars.size();
            int stationCount = stationList.size();
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < stationCount; j++) {
                    BusStation station = stationList.get(j);
                    Car car = cars.get(i);
                    if (!station.id.equals(car.staticinRefId)) {
                        continue;
                    }
                    int diff = car.diff;
                    // State 1 means the car is at station j and is drawn in that station's bus2
                    // views.
                    if (car.staticinRefState == 1) {
                        // Child j is station j because setStationList adds the items in list
                        // order.
                        StationHolder holder = (StationHolder) stationContainer.getChildAt(j).getTag();

                        boolean isMergeBusCount = false;// 是否是合并的车
                        // 设置unmirror车的图标和线路的样式
                        holder.count2 += 1;
                        // A second car at the same station merges into the first icon and shows
                        // the count, e.g. three cars show 3. Only the first car raises
                        // activeBusCount.
                        if (holder.count2 > 1) {
                            holder.bus2Text.setVisibility(View.VISIBLE);
                            holder.bus2Text.setText(String.valueOf(holder.count2));
                            isMergeBusCount = true;// 车合并了
                        } else {
                            activeBusCount += 1;// 车显示了
                        }
                        holder.bus2Icon.setVisibility(View.VISIBLE);

                        busHolders.add(holder);

                        // A negative diff gets the passed image and zero gets the arriving image.
                        // For a non-merged car the increment just made is taken back, so these
                        // cars do not shift the normal1 to normal3 choice.
                        if (diff < 0) {
                            if (!isMergeBusCount) activeBusCount = activeBusCount > 0 ? activeBusCount - 1 : 1;// 避免出现负数
                            holder.bus2Icon.setImageResource(R.drawable.eboard_bus_gone);// 路过
                            if (isMergeBusCount) {
                                holder.bus2Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_gone);
                            }
                        } else if (diff == 0) {
                            if (!isMergeBusCount) activeBusCount = activeBusCount > 0 ? activeBusCount - 1 : 1;
                            holder.bus2Icon.setImageResource(R.drawable.eboard_bus_go);// 进站
                            if (isMergeBusCount) {
                                holder.bus2Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_go);
                            }
                        } else {
                            // activeBusCount - 1 is this car's 0-based rank among moving cars:
                            // e.g. the second non-merged car with a positive diff sees 2 - 1 = 1
                            // and gets normal2. A merged car redraws the shared icon with the
                            // image for the current count.
                            switch (activeBusCount - 1) {
                                case 0:
                                    holder.bus2Icon.setImageResource(R.drawable.eboard_bus_normal1);
                                    if (isMergeBusCount) {
                                        holder.bus2Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_normal1);
                                    }
                                    break;
                                case 1:
                                    holder.bus2Icon.setImageResource(R.drawable.eboard_bus_normal2);
                                    if (isMergeBusCount) {
                                        holder.bus2Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_normal2);
                                    }
                                    break;
                                default:
                                    holder.bus2Icon.setImageResource(R.drawable.eboard_bus_normal3);
                                    if (isMergeBusCount) {
                                        holder.bus2Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_normal3);
                                    }
                                    break;
                            }
                        }
                    } else {
                        // 这是mirror车,前面station的bus3
                        if (j < stationList.size() - 1) {// 最后一站不添加前面的车
                            StationHolder holderStation = (StationHolder) stationContainer.getChildAt(j).getTag();
                            StationHolder holderNext = (StationHolder) stationContainer.getChildAt(j + 1).getTag();

                            holderStation.bus3Icon.setVisibility(View.VISIBLE);
                            holderNext.bus1Icon.setVisibility(View.VISIBLE);

                            boolean isMergeBusCount = false;// 是否是合并的车
                            // count1 is kept on station j only; station j+1 shows the same number
                            // in bus1Text, e.g. two cars on one segment show 2 on both halves.
                            if (holderStation.count1 + 1 > 1) {
                                holderStation.count1++;
                                // 车合并了
                                holderStation.bus3Text.setVisibility(View.VISIBLE);
                                holderStation.bus3Text.setText(String.valueOf(holderStation.count1));
                                holderNext.bus1Text.setVisibility(View.VISIBLE);
                                holderNext.bus1Text.setText(String.valueOf(holderStation.count1));
                                isMergeBusCount = true;
                            } else {
                                holderStation.count1++;
                                // 车显示了
                                activeBusCount += 1;
                            }

                            // Unlike the at-station case, a zero diff here also uses the passed
                            // images.
                            if (diff <= 0) {
                                if (!isMergeBusCount) activeBusCount = activeBusCount > 0 ? activeBusCount - 1 : 1;// 避免出现负数
                                holderStation.bus3Icon.setImageResource(R.drawable.eboard_bus_gone_left);
                                holderNext.bus1Icon.setImageResource(R.drawable.eboard_bus_gone_right);
                                if (isMergeBusCount) {
                                    holderNext.bus1Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_gone);
                                    holderStation.bus3Text.setBackgroundResource(R.drawable.eboard_bus_num_bg_gone);
                                }
                            } else {
                                switch (activeBusCount - 1) {
                                    case 0:
                                        holderStation.bus3Icon.setImageResource(R.drawable.eboard_bus_normal1_left);
                                        holderNext.bus1Icon.setImageResource(R.drawable.eboard_bus_normal1_right);
                                        if (isMergeBusCount) {
                                            holderNext.bus1Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal1);
                                            holderStation.bus3Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal1);
                                        }
                                        break;
                                    case 1:
                                        holderStation.bus3Icon.setImageResource(R.drawable.eboard_bus_normal2_left);
                                        holderNext.bus1Icon.setImageResource(R.drawable.eboard_bus_normal2_right);
                                        if (isMergeBusCount) {
                                            holderNext.bus1Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal2);
                                            holderStation.bus3Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal2);
                                        }
                                        break;
                                    default:
                                        holderStation.bus3Icon.setImageResource(R.drawable.eboard_bus_normal3_left);
                                        holderNext.bus1Icon.setImageResource(R.drawable.eboard_bus_normal3_right);
                                        if (isMergeBusCount) {
                                            holderNext.bus1Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal3);
                                            holderStation.bus3Text
                                                    .setBackgroundResource(R.drawable.eboard_bus_num_bg_normal3);
                                        }
                                        break;
                                }
                            }

                            // Station j is added only once even if several cars share its segment,
                            // while holderNext and the at-station holders may repeat.
                            if (!busHolders.contains(holderStation)) {
                                busHolders.add(holderStation);
                            }
                            busHolders.add(holderNext);
                        }
                    }
                    // Stops the station scan once the car's station is found, so a duplicate
                    // station id later in the list never gets this car.
                    break;
                }
            }
            carList = cars;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the collect mark on the first station whose id matches; no match or a null id changes
     * nothing.
     */
    public void showCollectIcon(String staticinRefId) {
        if (stationList == null || staticinRefId == null)
            return;
        synchronized (stationList) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                if (staticinRefId.equals(stationList.get(i).id)) {
                    StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                    holder.collectIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void setBottomPadding(int padding) {
    }

    /**
     * Hides the collect mark on the first station with this id; other stations keep their marks.
     */
    public void hideCollectIcon(String staticinRefId) {
        if (stationList == null || staticinRefId == null)
            return;
        synchronized (stationList) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                if (staticinRefId.equals(stationList.get(i).id)) {
                    StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                    holder.collectIcon.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Shows the off mark on the first matching station only; it does not hide the mark on other
     * stations.
     */
    public void showOffIcon(String staticinRefId) {
        if (stationList == null || staticinRefId == null)
            return;
        synchronized (stationList) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                if (staticinRefId.equals(stationList.get(i).id)) {
                    StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                    holder.offIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void hideOffIcon(String staticinRefId) {
        if (stationList == null || staticinRefId == null)
            return;
        synchronized (stationList) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                if (staticinRefId.equals(stationList.get(i).id)) {
                    StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                    holder.offIcon.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Sets both marks on every station in one pass: collect for each id in collectIds and off only
     * for the station equal to offId. All others are hidden, and a null argument hides that mark
     * everywhere.
     */
    public void updateIcons(ArrayList<String> collectIds, String offId) {
        if (stationList == null)
            return;

        synchronized (stationList) {
            int count = stationList.size();
            for (int i = 0; i < count; i++) {
                StationHolder holder = (StationHolder) stationContainer.getChildAt(i).getTag();
                String staticinRefId = stationList.get(i).id;
                if (collectIds != null && collectIds.contains(staticinRefId)) {
                    holder.collectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.collectIcon.setVisibility(View.GONE);
                }
                if (offId != null && offId.equals(staticinRefId)) {
                    holder.offIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.offIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Highlights the station with the same id and can scroll to it. Stations before it get line1
     * and light grey, the match gets line2 and red, and later ones get line3 and normal text. If
     * no id matches, every station is drawn as line1 and grey and selectedIndex keeps its old
     * value.
     */
    public void selectStation(BusStation station, boolean canMove) {
        if (station == null || stationList == null) {
            return;
        }
        boolean isSelect = false;
        int count = stationList.size();
        for (int i = 0; i < count; i++) {
            StationHolder holder;
            if (station.id.equals(stationList.get(i).id)) {
                selectedIndex = i;
                isSelect = true;
                holder = (StationHolder) stationContainer.getChildAt(selectedIndex).getTag();
                if (canMove) {
                    if (itemWidth != 0) {
                        // Counts how many items fit across the view, e.g. 1080 px over 120 px
                        // items gives 9. For index 12 the target is (12 - 9 + 2) * 120 = 600,
                        // which shows items 5 to 13 and puts the selected item second from the
                        // right edge.
                        float noQuiteExposedCount = viewWidth / itemWidth;
                        smoothScrollTo((int) ((selectedIndex - noQuiteExposedCount + 2) * itemWidth), 0);
                    }
                }
            }
            // Read again for every index, including the match, so the colouring below applies to
            // all items.
            holder = (StationHolder) stationContainer.getChildAt(i).getTag();
            if (isSelect) {// 站点选中了
                if (i == selectedIndex) {
                    holder.lineIcon.setImageResource(R.drawable.eboard_line2);
                    holder.nameText.setTextColor(getResources().getColor(R.color.eboard_text_rederror));
                    holder.numberText.setTextColor(getResources().getColor(R.color.eboard_text_rederror));
                } else {
                    holder.lineIcon.setImageResource(R.drawable.eboard_line3);
                    holder.nameText.setTextColor(getResources().getColor(R.color.eboard_text_normal));
                    holder.numberText.setTextColor(getResources().getColor(R.color.eboard_text_normal));
                }
            } else {
                holder.lineIcon.setImageResource(R.drawable.eboard_line1);
                holder.nameText.setTextColor(getResources().getColor(R.color.eboard_text_lightgray));
                holder.numberText.setTextColor(getResources().getColor(R.color.eboard_text_lightgray));
            }
            if (!AppUtils.isBlankString(stationList.get(i).nearsubway)) {
                holder.subwayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subwayIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the sizes selectStation needs for scrolling. Only the second child is measured, so
     * itemWidth keeps its previous value, initially 0, while there are fewer than two stations.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth();
        if (stationContainer.getChildCount() > 1)
            itemWidth = stationContainer.getChildAt(1).getWidth();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Removes all items and nulls both lists. setStationList recreates them, and the icon,
     * selection and background methods return early while stationList is null.
     */
    public void clear() {
        stationContainer.removeAllViews();

        if (busHolders != null) {
            busHolders.clear();
            busHolders = null;
        }

        if (stationList != null) {
            stationList.clear();
            stationList = null;
        }
    }

}
