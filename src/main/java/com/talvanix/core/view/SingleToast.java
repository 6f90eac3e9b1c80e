package com.talvanix.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanix.core.R;

/**
 * 描述：单一显示的吐司
 */
public class SingleToast {
	private Toast toast;
	private TextView msgView;

	private SingleToast(Context context) {
		toast = new Toast(context);
		View v = LayoutInflater.from(context).inflate(R.layout.toast_hint, null);
		msgView = (TextView) v.findViewById(R.id.hint_tv);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * One shared toast, so repeated show calls replace the text instead of queueing new toasts. It
	 * holds the application context, never the caller's activity.
	 */
	private static SingleToast instance;

	/**
	 * 获得吐司实例
	 * @param context
	 * @return
	 */
	public static SingleToast getInstance(Context context) {
		// There is no synchronization; call this from the main thread.
		if (instance == null) {
			instance = new SingleToast(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 显示文本信息
	 * @param text
	 */
	public void show(String text) {
		msgView.setText(text);
		toast.show();
	}
}
