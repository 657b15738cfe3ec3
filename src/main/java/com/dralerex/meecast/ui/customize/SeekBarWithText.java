/*
 * Custom seek control built in code: a floating text label on top, a 0..100 SeekBar below it, and
 * position and duration texts under the bar's left and right ends. Callers set a duration and then
 * positions, which become a percentage on the bar. Dragging is handled by ProgressChangeListener,
 * which reads the package-private duration, label and position fields and forwards events to the
 * OnSeekBarChangedListener. The label is drawn by hand in ProgressLabel and stays transparent
 * except during a drag.
 */
package com.dralerex.meecast.ui.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralerex.meecast.common.AppUtils;

public class SeekBarWithText extends RelativeLayout {
    private Context context;

    TextView positionText;

    private SeekBar seekBar;

    private TextView durationText;

    /**
     * Stays null until setSeekBarChangedListener is called; while null, drags update no texts.
     */
    OnSeekBarChangedListener listener = null;

    /**
     * Progress is kept as a percentage of duration, and both setPosition and
     * ProgressChangeListener divide by 100 accordingly.
     */
    private int max = 100;

    /**
     * A value of -1 means no custom drawable; initSeekBar applies these only when positive.
     */
    private int thumbResId = -1;

    private int backgroundResId = -1;

    private long position = 0;

    /**
     * Zero means no duration is known, and setPosition then pins the bar to 0.
     */
    long duration = 0;

    ProgressLabel labelView = null;

    public SeekBarWithText(Context context) {
        this(context, null);
    }

    public SeekBarWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
          labelView.setTextColor(Color.TRANSPARENT);
        initListener();
    }

    public SeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews() {
        // The order matters: the bar is placed below the label's id and both texts below the bar's
        // id, so each referenced view must already exist with its id.
        initLabel();
        initSeekBar();
        initPositionText();
        initDurationText();
    }

    private void initSeekBar() {
        seekBar = new SeekBar(context);
        // A generated id is needed so that the BELOW rules of the two texts can point at this bar.
        seekBar.setId(generateViewId());
        seekBar.setMax(max);

        seekBar.setMinimumHeight(12);
        if (thumbResId > 0) {
            Drawable thumb = ContextCompat.getDrawable(context, thumbResId);
            seekBar.setThumb(thumb);
        }
        if (backgroundResId > 0) {
            seekBar.setBackgroundResource(backgroundResId);
        }
        // Zero padding and thumb offset let the track run from edge to edge.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setThumbOffset(0);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        lp.addRule(BELOW, labelView.getId());

        seekBar.setLayoutParams(lp);
        addView(seekBar);
    }



    private void initDurationText() {
        durationText = new TextView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(BELOW, seekBar.getId());
        durationText.setLayoutParams(lp);
        addView(durationText);
        durationText.setTextSize(16);
    }

    private void initLabel() {
        labelView = new ProgressLabel(context);
        labelView.setId(generateViewId());
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                48
        );
        labelView.setLayoutParams(lp);
        labelView.setTextColor(Color.TRANSPARENT);
        addView(labelView);
        labelView.setTextColor(Color.TRANSPARENT);
    }

    private void initListener() {
        // A single internal listener handles the bar; outside clients register through
        // setSeekBarChangedListener.
        seekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
    }


    private void initPositionText() {
        positionText = new TextView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(BELOW, seekBar.getId());
        positionText.setLayoutParams(lp);
        addView(positionText);
        positionText.setTextSize(16);
    }

    public long getDuration() {
       return this.duration;
    }

    public long getPosition() {
       return  this.position;
    }
    public void setDuration(long duration) {
        this.duration = duration;
        // Only the text changes here; the bar keeps its progress until the next setPosition.
        durationText.setText(AppUtils.formatDuration(duration));
    }

    public void setPosition(long position) {

        // The check avoids dividing by zero when no duration is known.
        if (this.duration > 0) {
            this.position = position;
            positionText.setText(AppUtils.formatDuration(position));
            // For example, position 30000 of duration 120000 gives progress 25; multiplying before
            // dividing keeps precision in long arithmetic.
            seekBar.setProgress((int) (position * 100 / duration));
        } else {
            this.position = 0;
            positionText.setText(AppUtils.formatDuration(0));
            seekBar.setProgress(0);
        }
    }

    public void setSeekBarChangedListener(OnSeekBarChangedListener listener) {
        this.listener = listener;
    }

    public void setSeekBarProgressDrawable(Drawable drawable)
    {
        seekBar.setProgressDrawable(drawable);
    }
    public void setSeekBarThumbDrawable(Drawable drawable)
    {
        seekBar.setThumb(drawable);
    }
    /**
     * These affect only the floating label, not the position or duration texts.
     */
    public void setTextColor(int color)
    {
        labelView.setTextColor(color);
    }

    public void setTextSize(int size)
    {
        labelView.setTextSize(size);
    }

    //一个自定义View类
    class ProgressLabel extends View {
        /**
         * Empty text draws nothing, so the label stays blank until a progress change with a
         * listener sets it.
         */
        private String text = "";

        /**
         * Cached by the pre-draw listener, since drawLabel uses these values to centre and place
         * the text.
         */
        private int measuredHeight;

        private int measuredWidth;

        private int textSize = 0;

        private int textColor = 0;

        private Paint paint;

        public ProgressLabel(Context context) {
            super(context);
            installPreDrawListener();
        }

        private void installPreDrawListener() {
            // Before every draw pass the current size is copied and the paint rebuilt; returning
            // true lets the draw go ahead.
            getViewTreeObserver().addOnPreDrawListener(() -> {
                measuredHeight = getMeasuredHeight();
                measuredWidth = getMeasuredWidth();
                updatePaint();
                return true;
            });
        }

        private void updatePaint() {
            // A fresh Paint is built each time so that the latest size and color always apply.
            paint = new Paint();
            // textSize starts at 0 until setTextSize is called.
            paint.setTextSize(textSize);
            paint.setColor(textColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rebuilding here picks up any color or size set since the last pre-draw pass.
            updatePaint();

            drawLabel(canvas);
            super.onDraw(canvas);
        }

        public void setTextSize(int size)
        {
            this.textSize = size;
            invalidate();
        }











        public void setTextColor(int color)
        {
            this.textColor = color;
            invalidate();
        }
        private void drawLabel(Canvas canvas) {
            // Centres the text: with width 400 and text 60 wide, x is 200 minus 30, or 170; the
            // width is halved in integer arithmetic.
            float x = measuredWidth / 2 - paint.measureText(text) / 2;
            canvas.translate(0, 0);
            // The baseline sits at the view's bottom edge, so the text rests on the label row's
            // lower border.
            canvas.drawText(text,x,measuredHeight,paint);
        }
        public void setText(String s) {
            text = s;
            invalidate();
        }
    }


    /**
     * ProgressChangeListener forwards all three SeekBar callbacks to this interface;
     * onStopTrackingTouch may throw RemoteException, which that listener catches and prints.
     */
    public interface OnSeekBarChangedListener {
        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter
         * to distinguish user-initiated changes from those that occurred programmatically.
         * 进度改变使用fromUser
         * @param seekBar   The SeekBar whose progress has changed 滚动条
         * @param progress  The current progress level. This will be in the range 0..max where max
         *                  was set by {@link ProgressBar#setMax(int)}. (The default value for
         *                  max is 100.)
         * @param fromUser  True if the progress change was initiated by the user.
         */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);





        /**
         * Notification that the user has started a touch gesture. Clients may want to use this
         * to disable advancing the seekbar.
         * 用户已经开始了一个触摸动作，客户可以使用这个功能来禁用此功能 往前拉动滚动条
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this
         * to re-enable advancing the seekbar.
         * 用户已经完成了一个触摸动作。客户可能想要使用这个方法来重新启用SeekBar的功能。
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(SeekBar seekBar) throws RemoteException;
    }

}
