package com.taldador.huaweibranch.view.suspensionWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A small floating button over the game's activity; a tap calls the listener. show and close may
 * be called from any thread.
 */
public class huaweiBranchSyFloatView {
    public interface FloatingLayerListener {
        void onClick();
    }

    private static huaweiBranchSyFloatView instance;

    private final Activity activity;
    private final Button button;
    private FloatingLayerListener listener;

    private huaweiBranchSyFloatView(Activity activity) {
        this.activity = activity;
        button = new Button(activity);
        button.setText("SDK");
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    /**
     * One float view per game activity: a new activity gets a new one and the old one is closed.
     */
    public static synchronized huaweiBranchSyFloatView getInstance(Context context) {
        if (instance == null || instance.activity != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new huaweiBranchSyFloatView((Activity) context);
        }
        return instance;
    }

    public void setListener(FloatingLayerListener listener) {
        this.listener = listener;
    }

    public void show() {
        activity.runOnUiThread(() -> {
            if (button.getParent() == null) {
                activity.addContentView(button, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.START));
            }
        });
    }

    public void close() {
        activity.runOnUiThread(() -> {
            if (button.getParent() != null) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
        });
    }
}
