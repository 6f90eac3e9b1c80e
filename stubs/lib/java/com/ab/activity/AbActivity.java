// Stand-in for the AndBase library's AbActivity: a support FragmentActivity without a window title that,
// after each setContentView, binds the @AbIocView fields of the concrete activity to their views.
package com.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbActivity extends FragmentActivity {
	private static final String TAG = "AbActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screens draw their own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindIocViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindIocViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindIocViews();
	}

	private void bindIocViews() {
		for (Field field : getClass().getDeclaredFields()) {
			AbIocView ioc = field.getAnnotation(AbIocView.class);
			if (ioc == null) {
				continue;
			}
			View view = findViewById(ioc.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot bind field " + field.getName(), e);
			}
			if (view != null && ioc.click().length() > 0) {
				view.setOnClickListener(new IocClickListener(ioc.click()));
			}
		}
	}

	/** Calls the activity's public method {@code name(View)} on each click; a missing method is skipped. */
	private class IocClickListener implements View.OnClickListener {
		private final String methodName;

		IocClickListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			Method method;
			try {
				method = AbActivity.this.getClass().getMethod(methodName, View.class);
			} catch (NoSuchMethodException e) {
				Log.w(TAG, "no click method " + methodName + "(View) in " + AbActivity.this.getClass().getName());
				return;
			}
			try {
				method.setAccessible(true);
				method.invoke(AbActivity.this, v);
			} catch (IllegalAccessException e) {
				Log.w(TAG, "click method " + methodName + " not accessible", e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			}
		}
	}
}
