/*
 * Shows the last seven days of step counts as a line chart, with calorie, time and distance
 * figures for one step count below it. onViewCreated styles the chart, then calls setData to fill
 * it from WalkerManager.getAllStep by date key, then shows the current day's count from
 * HomeFragment. Tapping a point sends its y value back into setCurrentStepInfo, so the text views
 * follow the selection. The chart and text views are looked up by id on each use, so every method
 * needs the fragment's view to exist.
 */
package com.zenvevo.walkerpal.walkrecord

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.zenvevo.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.WalkerManager
import com.zenvevo.walkerpal.home.HomeFragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WalkRecordFragment: Fragment() {
    /**
     * Set in onAttach and read later for resources and dp conversion, so it is ready before any
     * view code runs.
     */
    private lateinit var activity: MainActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException if the host is any activity other than MainActivity.
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_walkrecord, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LineChart>(R.id.lineChart).description.isEnabled = false

        // Drag and touch are on while scaling and pinch zoom are off, so points can be tapped but
        // the fixed seven-day range can't be zoomed.
        requireView().findViewById<LineChart>(R.id.lineChart).isDragEnabled = true
        requireView().findViewById<LineChart>(R.id.lineChart).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.lineChart).setTouchEnabled(true)
        requireView().findViewById<LineChart>(R.id.lineChart).setScaleEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChart).setPinchZoom(false)

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.gridColor = activity.resources.getColor(R.color.black_20)
        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.gridLineWidth = CommonUtils.dp2px(activity, 0.45f)

        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.setLabelCount(7, false)
        // A zero minimum keeps the y axis anchored at the baseline, which the fill formatter in
        // setData also reads.
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.axisMinimum = 0f
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.axisLineColor = Color.WHITE
        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.textColor = Color.BLACK

        requireView().findViewById<LineChart>(R.id.lineChart).axisRight.isEnabled = false

        requireView().findViewById<LineChart>(R.id.lineChart).legend.isEnabled = false

        requireView().findViewById<LineChart>(R.id.lineChart).animateXY(1000, 1000)

        setData()

        requireView().findViewById<LineChart>(R.id.lineChart).invalidate()

        // The first figures shown are today's count, before any point is tapped.
        setCurrentStepInfo(HomeFragment.currentDayStep)
    }

    private fun setData() {
        val values = ArrayList<Entry>()

        // Days with no entry in the map count as 0 steps.
        val map = WalkerManager.getAllStep()
        var i = 0f
        val beforeSevenDay = getBeforeSevenDay()
        // x is the array index, so x=0 is six days ago and x=6 is today.
        for (it in beforeSevenDay) {
            val step = map[it] ?: 0
            val x = i
            i++
            val y = step.toFloat()
            values.add(Entry(x, y))
        }

        requireView().findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter = object : IndexAxisValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // With a "yyyy-MM-dd" key, split with limit 2 gives the year and "MM-dd", so each
                // label shows month and day. If the key is null, the raw value is shown instead.
                return beforeSevenDay[value.toInt()]?.split("-", limit = 2)?.get(1) ?: value.toString()
            }
        }

        requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.valueFormatter = object : IndexAxisValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Y labels are whole step counts; any fraction is truncated.
                return value.toInt().toString()
            }
        }

        // On a later call the existing set's values are swapped and both data and chart are
        // notified. On the first call from onViewCreated the chart has no data yet, so the else
        // branch builds and styles a new set.
        if (requireView().findViewById<LineChart>(R.id.lineChart).data != null &&
            requireView().findViewById<LineChart>(R.id.lineChart).data.dataSetCount > 0) {
            val set1 = requireView().findViewById<LineChart>(R.id.lineChart).data.getDataSetByIndex(0) as LineDataSet
            set1.values = values
            requireView().findViewById<LineChart>(R.id.lineChart).data.notifyDataChanged()
            requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged()
        } else {
            val set1 = LineDataSet(values, "DataSet")
            set1.setDrawHorizontalHighlightIndicator(false)
            // 0xff008aff is a Long literal because it exceeds Int range, hence toInt(). 0x4c00b7fc
            // fits in an Int as written.
            set1.circleColor = 0xff008aff.toInt()
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.color = 0xff008aff.toInt()
            set1.circleRadius = CommonUtils.dp2px(activity, 2f)
            set1.lineWidth = CommonUtils.dp2px(activity, 1.5f)
            set1.highLightColor = 0x4c00b7fc
            set1.setDrawFilled(true)
            val fade = ContextCompat.getDrawable(activity, R.drawable.fade_blue)
            set1.fillDrawable = fade
            // The fill reaches down to the y axis minimum, 0, so the area under the curve is
            // shaded to the baseline.
            set1.fillFormatter = IFillFormatter { _, _ ->
                requireView().findViewById<LineChart>(R.id.lineChart).axisLeft.axisMinimum
            }

            val data = LineData(set1)
            data.setValueTextSize(9f)

            requireView().findViewById<LineChart>(R.id.lineChart).data = data
        }

        // Each call sets the listener again and replaces the previous one.
        requireView().findViewById<LineChart>(R.id.lineChart).setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // A null entry shows the figures for 0 steps.
                setCurrentStepInfo((e?.y ?: 0f).toInt())
            }

            override fun onNothingSelected() {
            }
        })
    }

    private fun getBeforeSevenDay(): Array<String?> {
        // Entries are ordered oldest first, matching the chart's x indices.
        val array: Array<String?> = arrayOfNulls<String>(7)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        for (i in 0..6) {
            // A fresh Calendar each pass makes each offset count from now rather than add up. For
            // example, i=0 (today) goes to index 6 and i=6 goes to index 0.
            val currentTime = Calendar.getInstance()
            currentTime.add(Calendar.DAY_OF_MONTH, -i)
            array[6 - i] = format.format(currentTime.time)
        }

        return array
    }

    private fun setCurrentStepInfo(step: Int) {
        val calorie = CommonUtils.getCalorieByStep(step.toLong())
        // Two decimals, formatted with the default locale, so the decimal separator can vary.
        requireView().findViewById<TextView>(R.id.calorieTextView).text = String.format("%.2f", calorie)

        val distance = CommonUtils.getDistanceByStep(step.toLong())
        // Walking time in seconds, taken as the distance in metres
        val time = distance * 1000
        // With time 3725, hour is 1, minute is 62 % 60 = 2 and second is 5, giving "1:2:5".
        val hour = (time / 3600).toInt()
        val minute = ((time / 60) % 60).toInt()
        val second = (time % 60).toInt()
        // Only zero parts become "00"; non-zero single digits are not padded.
        requireView().findViewById<TextView>(R.id.hourTextView).text = (if (hour != 0) hour.toString() else "00") + ":" +
                (if (minute != 0) minute.toString() else "00") + ":" +
                (if (second != 0) second.toString() else "00")
        // The distance is computed again from the same step count, shown to two decimals.
        requireView().findViewById<TextView>(R.id.kilometreTextView).text = String.format("%.2f", CommonUtils.getDistanceByStep(step.toLong()))
    }
}
