/*
 * Drives one board square through its fill-in cycle. A tap on a hidden square empties it, gives it
 * focus and a blinking alpha cursor, and posts IdiomCellClickEvent with the option it held; the
 * game then fills it through the setters. clearFilled empties a square and restores its option by
 * tag, while stopAnimation and resetCell end the focus. Setters change fields only, so refreshView
 * or updateAppearance must follow.
 */
package com.priroto.chengyu.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.idiom.event.IdiomCellClickEvent;

import com.priroto.walkerpal.R;

import org.greenrobot.eventbus.EventBus;

/**
 * One square of the idiom board. A given square shows the level's character; a hidden one
 * (textHidden) is filled by the player from the answer options. States: 1001 reset, 1004 focused and
 * empty, 1005 filled, 1007 solved, 1008 filled wrong.
 */
public class IdiomCellView extends FrameLayout implements View.OnClickListener {
    private int currentState = 1001;
    private String filledText = "";
    /**
     * The cellPosition of the IdiolAnswerView this square holds, or -1 when none; clearFilled
     * finds that option by it.
     */
    private int filledPosition = -1;
    private int cellPosition;
    private String actualText = "";
    private boolean textHidden;
    /**
     * Kept apart from currentState, so a focused square can also be 1005 or 1008; updateAppearance
     * decides which look wins.
     */
    private boolean focused;
    private final TextView textView;
    /**
     * Created on the first tap and reused afterwards.
     */
    private ObjectAnimator cursorAnimator;

    public IdiomCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_idiom_cell, this, true);
        textView = findViewById(R.id.idolText);
        setOnClickListener(this);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public String getFilledText() {
        return filledText;
    }

    public void setFilledText(String filledText) {
        this.filledText = filledText;
    }

    public int getFilledPosition() {
        return filledPosition;
    }

    public void setFilledPosition(int filledPosition) {
        this.filledPosition = filledPosition;
    }

    public int getCellPosition() {
        return cellPosition;
    }

    public void setCellPosition(int cellPosition) {
        this.cellPosition = cellPosition;
    }

    public String getActualText() {
        return actualText;
    }

    public void setActualText(String actualText) {
        this.actualText = actualText;
    }

    public boolean getTextHidden() {
        return textHidden;
    }

    public void setTextHidden(boolean textHidden) {
        this.textHidden = textHidden;
    }

    /** The character on show: the level's for a given square, the player's for a hidden one. */
    public String getShowedText() {
        return textHidden ? filledText : actualText;
    }

    @Override
    public void onClick(View v) {
        handleTap();
    }

    /**
     * Takes the focus (a hidden square not yet solved): gives back the option it held, empties and
     * blinks, and tells the game which square is now focused and which option came back.
     */
    public void handleTap() {
        // Given squares, squares with no character and solved squares ignore taps.
        if (!textHidden || actualText == null || actualText.trim().isEmpty() || currentState == 1007) {
            return;
        }
        // Saved before the reset so the event reports the option that was in the square, or -1 if
        // it was empty; this method does not restore that option itself.
        int givenBack = filledPosition;
        filledText = "";
        filledPosition = -1;
        currentState = 1004;
        focused = true;
        updateAppearance();
        if (cursorAnimator == null) {
            // Alpha goes from 1 to 0.4 in 500 ms and back, repeating until stopAnimation cancels
            // it.
            cursorAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);
            cursorAnimator.setDuration(500);
            cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            cursorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        cursorAnimator.start();
        EventBus.getDefault().post(new IdiomCellClickEvent(cellPosition, givenBack));
    }

    public void stopAnimation() {
        focused = false;
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }
        // cancel leaves alpha wherever the blink was, so it is set back to 1.
        setAlpha(1f);
        updateAppearance();
    }

    /** Empties a filled square and puts the option it held back among the answers. */
    public void clearFilled() {
        if (filledPosition != -1) {
            // getRootView searches the whole window, so the option must be attached there; if it
            // is not found, the square is still emptied.
            View option = getRootView().findViewWithTag(IdiolAnswerView.tagFor(filledPosition));
            if (option instanceof IdiolAnswerView) {
                ((IdiolAnswerView) option).restore();
            }
        }
        filledText = "";
        filledPosition = -1;
        // A focused square stays 1004 and keeps its focused look; otherwise it returns to 1001.
        currentState = focused ? 1004 : 1001;
        updateAppearance();
    }

    public void resetCell() {
        stopAnimation();
        // State and filled text are kept; only the cursor and the coin animation go.
        findViewById(R.id.coinGetAnimation).setVisibility(GONE);
    }

    public void refreshView() {
        textView.setText(getShowedText());
    }

    public void updateAppearance() {
        refreshView();
        if (actualText == null || actualText.trim().isEmpty()) {
            setBackground(null);
            return;
        }
        int background;
        // Precedence runs given, solved, wrong, focused, then empty. For example, a hidden,
        // focused square in state 1008 shows wrong, and a filled (1005) square without focus uses
        // the empty background.
        if (!textHidden) {
            background = R.drawable.idiom_cell_given;
        } else if (currentState == 1007) {
            background = R.drawable.idiom_cell_solved;
        } else if (currentState == 1008) {
            background = R.drawable.idiom_cell_wrong;
        } else if (focused) {
            background = R.drawable.idiom_cell_focused;
        } else {
            background = R.drawable.idiom_cell_empty;
        }
        setBackgroundResource(background);
    }
}
