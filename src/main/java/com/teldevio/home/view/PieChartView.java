/*
 * Turns an MPAndroidChart pie chart into a ring of equal slices, one per sensor reading, and shows
 * each reading's size through the slice's opacity. initView sets how the chart looks and behaves.
 * setData builds labels, entries and colours for one metric, chosen by a Color constant, and pads
 * the ring to twelve slices. Both methods act on the PieChart passed in rather than on this view
 * itself.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.teldevio.home.spriteData.SensorData;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.UnitManager;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends PieChart {
    PieChart pieChart;
    public PieChartView(Context context) {
        super(context);
    }




    public void initView(PieChart mPieChart) {
        pieChart=mPieChart;
        pieChart.setUsePercentValues(false);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);//设置饼状图每次触摸后减速的摩擦系数
        pieChart.setDrawHoleEnabled(true);//设置饼状图中间是否为空
        pieChart.setHoleColor(0x00FFFFFF);//饼图中间的空白空间
        pieChart.setTransparentCircleColor(Color.WHITE);//设置中间空白区域颜色
        pieChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the pie radius; this value is overwritten by the 60f call
        // below.
        pieChart.setTransparentCircleRadius(64f);//饼图中间透明区域的半径
        // A 53 hole inside a 60 transparent circle leaves a thin translucent band between them.
        pieChart.setHoleRadius(53f);//饼图中间的空白半径，（== 透明区半径减去两线宽度）
        pieChart.setTransparentCircleRadius(60f);


        pieChart.setDrawCenterText(true);//设置成果是否显示在饼状图中间


        // At 270 degrees the first slice starts at the top of the ring.
        pieChart.setRotationAngle(270);// 初始旋转角度
        pieChart.setRotationEnabled(false); //no drag-able
        pieChart.setHighlightPerTapEnabled(false);//设置是否点击饼状图显示成果值

        //设置饼状图在绘制时的动画，UI显示的美观度
        pieChart.animateXY(1000, 1000);

        Legend mLegend = pieChart.getLegend(); //设置比例图
        mLegend.setEnabled(false);
    }

    /**
     *设置饼状图的数据
     */
    public void setData(PieChart mPieChart, List<SensorData> sensorDatas, int column) {
//          column 为颜色：黄色为光照 红色为温度 蓝色为湿度
        List<Entry> yVals1 = new ArrayList<Entry>();
        // The labels, entries and colours lists are filled together, one item each per slice, so a
        // slice's label, value and colour share an index.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        //设置12个扇区的数据
        if (sensorDatas!=null){
            // a keeps the last computed reading. If column matches none of the three colours, a
            // slice still gets a label and entry but no colour is added for it.
            int a = 0;
            for (int i = 0; i < sensorDatas.size(); i++) {
                if (sensorDatas.get(i) == null) {
                    // A null reading adds no slice at all, while the padding below still counts
                    // it, so a list of 10 with 2 nulls ends with 8 + 2 = 10 slices rather than 12.
                    continue;
                } else {
                    //设置颜色  敏感度颜色
                    if (column == Color.YELLOW) {//光照
                        a = (int) sensorDatas.get(i).illumination;
                        //透明度
                        int alpha;
                        if (a <= 20) {
                            alpha = 50;
                        } else {
                            // Opacity grows with the reading, so a reading of 60 gives 150,
                            // anything at or below 20 gives 50, and anything above 102 is capped
                            // at 255.
                            alpha = (int) (a * 2.5);
                        }
                        alpha = alpha > 255 ? 255 : alpha;
                        colors.add(Color.argb(alpha,250,203,15));

                        //状态显示
                        mPieChart.setCenterText(UnitManager.getIllumination());
                    } else if (column == Color.RED) {  //温度
                        // The temperature is truncated, so 30.7 becomes 30 and gives alpha 75.
                        a = (int) sensorDatas.get(i).temperature;
                        //透明度
                        int alpha;
                        if (a <= 20) {
                            alpha = 50;
                        } else {
                            alpha = (int) (a * 2.5);
                        }
                        alpha = alpha > 255 ? 255 : alpha;
                        colors.add(Color.argb(alpha,217,30,38));

                        //状态显示

                        mPieChart.setCenterText(UnitManager.getTemperature(User.get().unit));

                    } else if (column == Color.BLUE) {  //湿度
                        //透明度
                        a = (int) (sensorDatas.get(i).moisture * 100.0);
                        // Moisture is a fraction scaled to a percentage, so 0.5 gives 50 and alpha
                        // 127 from 127.5, and full moisture gives exactly 255.
                        int alpha;
                        if (a <= 20) {
                            alpha = 50;
                        } else {
                            alpha = (int) (a * 2.55);
                        }
                        alpha = alpha > 255 ? 255 : alpha;
                        colors.add(Color.argb(alpha,41,187,255));

                        //状态显示
                        mPieChart.setCenterText(UnitManager.getPercentage());
                    }
                }
                xVals.add(a + "");
                // Every slice has the same value of 8, so slices are equal and only the colours
                // differ; the x index is the reading's position in the list.
                yVals1.add(new Entry(8f, i));
            }
        }
        else{
            // With no data the ring still draws as twelve blank grey slices.
            for (int i = 0; i < 12; i++) {
                xVals.add("");
                yVals1.add(new Entry(8f, i));
                colors.add(Color.GRAY);
            }
        }

        //传感器数量小于12时自动补成12个以显示图表
        if (sensorDatas != null&& sensorDatas.size() < 12) {
            // Five readings add seven grey slices with indices 5 to 11. Lists of twelve or more
            // are neither padded nor trimmed.
            int number = 12 - sensorDatas.size();
            for (int i = 0; i < number; i++) {
                xVals.add("");
                yVals1.add(new Entry(8f, sensorDatas.size() + i));
                colors.add(Color.GRAY);
            }
        }


        Log.e("PieChartView","xVals:"+xVals);

        mPieChart.setUsePercentValues(false);
        // 给个数据
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);//间距
        // 文字颜色等
        dataSet.setValueTextSize(15);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueLineColor(0);
        // This overrides the 1f spacing set above.
        dataSet.setSliceSpace(2f);
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        PieData mPieData = new PieData(xVals, dataSet);
        // 设置内容等
        mPieChart.highlightValues(null);
        mPieChart.setData(mPieData);
        // Percent mode is switched on only after the data is set, and since values are not drawn
        // it does not change what appears.
        mPieChart.setUsePercentValues(true);
        mPieChart.setCenterTextColor(Color.GRAY);
    }
}
