/*
 * Draws a ten-button gamepad and turns taps into key-down and key-up calls on a GamePadListener.
 * Button centres are fractions of the view size, and onSizeChanged turns them into square hit
 * rectangles that both drawing and touch handling use. Buttons are drawn only when type is 1.
 * pressed tracks the single held button so its release can be sent and it can be highlighted.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.tellanor.client.activities.GamePadListener;

/**
 * The phone's on-screen gamepad. Type 1: a d-pad on the left, A/B/X/Y on the right and
 * back/start in the middle; each touch is handed to the listener as a gamepad key flag.
 */
public class GamePadView extends View {

    // x, y of each button's centre as fractions of the view, with its key flag and label
    private static final float[][] BUTTONS = {
            {0.15f, 0.35f, 1}, {0.15f, 0.75f, 2}, {0.06f, 0.55f, 4}, {0.24f, 0.55f, 8},
            {0.85f, 0.75f, 4096}, {0.94f, 0.55f, 8192}, {0.76f, 0.55f, 16384}, {0.85f, 0.35f, 32768},
            {0.42f, 0.2f, 32}, {0.58f, 0.2f, 16}};
    /**
     * Index-aligned with BUTTONS rows, so both arrays must be edited together.
     */
    private static final String[] LABELS = {"上", "下", "左", "右", "A", "B", "X", "Y", "返回", "开始"};

    private final GamePadListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF[] rects = new RectF[BUTTONS.length];
    /**
     * Index of the held button, or -1 when none is held.
     */
    private int pressed = -1;
    private int type;

    public GamePadView(Context context, GamePadListener listener) {
        super(context);
        this.listener = listener;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With w=1000 and h=500, r is 40, so button 0 at (150,175) gets the rect
        // (110,135)-(190,215).
        float r = Math.min(w, h) * 0.08f;
        for (int i = 0; i < BUTTONS.length; i++) {
            float x = BUTTONS[i][0] * w, y = BUTTONS[i][1] * h;
            rects[i] = new RectF(x - r, y - r, x + r, y + r);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(30, 30, 40));
        // rects stay null until the first layout, so drawing before that shows only the
        // background.
        if (type != 1 || rects[0] == null) {
            return;
        }
        // The label size is a third of the button height, about 26.7 px for an 80 px button.
        paint.setTextSize(rects[0].height() / 3);
        for (int i = 0; i < rects.length; i++) {
            paint.setColor(i == pressed ? Color.rgb(255, 160, 0) : Color.rgb(90, 110, 160));
            canvas.drawOval(rects[i], paint);
            paint.setColor(Color.WHITE);
            // drawText takes a baseline, so adding a third of the text size roughly centres the
            // label vertically.
            canvas.drawText(LABELS[i], rects[i].centerX(), rects[i].centerY() + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only the first finger's down starts a press; later pointers are not hit-tested.
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < rects.length; i++) {
                if (rects[i] != null && rects[i].contains(event.getX(), event.getY())) {
                    pressed = i;
                    listener.onKey((int) BUTTONS[i][2], true);
                    invalidate();
                }
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed >= 0) {
            // Releases the held button's key on lift or cancel, then clears the highlight.
            listener.onKey((int) BUTTONS[pressed][2], false);
            pressed = -1;
            invalidate();
        }
        // Consuming every event ensures the view still receives the matching UP or CANCEL.
        return true;
    }
}
