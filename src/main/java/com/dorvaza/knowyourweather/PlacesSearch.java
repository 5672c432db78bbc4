package com.dorvaza.knowyourweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Lets the user type a place and returns it to MainActivity as the "Location" extra.
 */
public class PlacesSearch extends Activity implements View.OnClickListener {

	private EditText edtPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.places_search);
		edtPlace = (EditText) findViewById(R.id.edtPlace);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	/**
	 * An empty field returns nothing: the screen stays open.
	 */
	@Override
	public void onClick(View v) {
		String place = edtPlace.getText().toString().trim();
		if (place.length() == 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("Location", place);
		setResult(RESULT_OK, data);
		finish();
	}
}
