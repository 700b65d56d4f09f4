/*
 * Holds one candidate character for the idiom board, and its state controls what it does. onClick
 * (or selectAnswer) picks a 1002 option, hides its character and posts AnswerCellClickEvent with
 * cellPosition and actualText; restore shows it again. setCellPosition also sets the tag through
 * which IdiomCellView.clearFilled finds this option, so it must be called before a square can hand
 * the option back.
 */
package com.priroto.chengyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.idiom.event.AnswerCellClickEvent;

import com.priroto.walkerpal.R;

import org.greenrobot.eventbus.EventBus;

/**
 * One answer option under the idiom board. States: 1001 an empty slot, 1002 can be picked, 1003 picked
 * (its character is on the board).
 */
public class IdiolAnswerView extends FrameLayout implements View.OnClickListener {
    private String actualText;
    /**
     * Starts as 1001, so onClick does nothing until the state becomes 1002.
     */
    private int currentState = 1001;
    private int cellPosition;

    public IdiolAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_idiom_answer, this, true);
    }

    /** The tag an option is found by from its place among the options. */
    public static String tagFor(int position) {
        return "idiomAnswer" + position;
    }

    public String getActualText() {
        return actualText;
    }

    public void setActualText(String actualText) {
        this.actualText = actualText;
    }

    public int getCurrentState() {
        return currentState;
    }

    /** An empty slot shows nothing. */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        // Only 1001 changes the look here; setting 1002 or 1003 leaves the text and background as
        // they were.
        if (currentState == 1001) {
            ((TextView) findViewById(R.id.idolText)).setText("");
            findViewById(R.id.idol_default_bg).setVisibility(INVISIBLE);
        }
    }

    public int getCellPosition() {
        return cellPosition;
    }

    public void setCellPosition(int cellPosition) {
        this.cellPosition = cellPosition;
        setTag(tagFor(cellPosition));
    }

    /** Picks this option as a tap would. */
    public void selectAnswer() {
        onClick(this);
    }

    @Override
    public void onClick(View v) {
        if (currentState != 1002) {
            return;
        }
        // The state changes before the event is posted, so a repeated tap finds 1003 and posts
        // nothing.
        currentState = 1003;
        ((TextView) findViewById(R.id.idolText)).setText("");
        findViewById(R.id.idol_default_bg).setVisibility(INVISIBLE);
        EventBus.getDefault().post(new AnswerCellClickEvent(cellPosition, actualText));
    }

    /** Puts a picked option back. */
    public void restore() {
        // There is no state check, so even an empty slot becomes pickable and shows actualText.
        currentState = 1002;
        ((TextView) findViewById(R.id.idolText)).setText(actualText);
        findViewById(R.id.idol_default_bg).setVisibility(VISIBLE);
    }
}
