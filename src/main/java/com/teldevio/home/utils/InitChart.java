package com.teldevio.home.utils;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.teldevio.home.spriteData.Statistic;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The common look of the statistics charts (x labels at the bottom, one value axis on the left,
 * no legend, no touch) and the header text over them.
 */
public class InitChart {
    private static final int TEXT_COLOR = Color.parseColor("#999999");
    private static final int GRID_COLOR = Color.parseColor("#e5e5e5");

    public InitChart() {
    }

    /**
     * month: many points, so only every third x label is drawn. yAxisMin is the lowest value on the
     * value axis.
     */
    public void initLineChart(LineChart chart, boolean month, float yAxisMin) {
        initChart(chart, month, yAxisMin);
    }

    public void initBarChart(BarChart chart, boolean month) {
        initChart(chart, month, 0f);
    }

    private void initChart(BarLineChartBase<?> chart, boolean month, float yAxisMin) {
        chart.setDescription("");
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(TEXT_COLOR);
        xAxis.setAxisLineColor(GRID_COLOR);
        xAxis.setLabelsToSkip(month ? 2 : 0);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinValue(yAxisMin);
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(TEXT_COLOR);
        leftAxis.setGridColor(GRID_COLOR);
        leftAxis.setDrawAxisLine(false);

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * The date range of a week or month statistic, e.g. "Jun 1, 2024 - Jun 30, 2024".
     */
    public String getTopText(Context context, Statistic statistic) {
        Locale locale = context.getResources().getConfiguration().locale;
        return range(statistic, new SimpleDateFormat("MMM d, yyyy", locale));
    }

    /**
     * The month range of a year statistic, e.g. "Jul 2023 - Jun 2024".
     */
    public String getTopYearText(Statistic statistic) {
        return range(statistic, new SimpleDateFormat("MMM yyyy", Locale.getDefault()));
    }

    private String range(Statistic statistic, SimpleDateFormat format) {
        String first = format.format(statistic.dates[0]);
        String last = format.format(statistic.dates[statistic.dates.length - 1]);
        return first.equals(last) ? first : first + " - " + last;
    }
}
