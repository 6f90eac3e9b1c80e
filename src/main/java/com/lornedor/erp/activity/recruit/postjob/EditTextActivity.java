/*
 * Edits one text value for the calling screen. onCreate titles the page and prefills the field
 * from the extras. The save button returns the typed text to the caller with RESULT_OK and closes
 * the page.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lornedor.erp.R;
import com.talvanix.core.activity.BaseActivity;

/**
 * 文本编辑页：标题取"titleName"，预填"value"，保存时以"label"返回输入内容
 */
public class EditTextActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edittext);
		initBackLayout();
		editText = (EditText) findViewById(R.id.text);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setTitleName(bundle.getString("titleName"));
			String value = bundle.getString("value");
			if (!isNull(value)) {
				editText.setText(value);
				// Places the cursor after the prefilled text, so typing appends to it.
				editText.setSelection(value.length());
			}
		}

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// An empty field still returns an empty string, not null.
				data.putExtra("label", editText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
