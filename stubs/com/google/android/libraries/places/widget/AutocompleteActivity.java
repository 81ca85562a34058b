/*
 * Stand-in for the Places SDK's picker: a plain screen where the user types the place's name,
 * latitude and longitude. OK returns RESULT_OK with the Place; an empty name or a coordinate that
 * does not parse returns RESULT_ERROR with a Status that says so.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    private EditText name;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = field(layout, "name", getIntent().getStringExtra(Autocomplete.EXTRA_HINT), InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(layout, "latitude", "Latitude", number);
        longitude = field(layout, "longitude", "Longitude", number);
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(view -> finishWithPlace());
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    /**
     * Unlike the SDK's picker, nothing is searched or looked up: the Place holds only the typed
     * name and coordinates, with no ID, address or other details.
     */
    private void finishWithPlace() {
        String placeName = name.getText().toString().trim();
        if (placeName.isEmpty()) {
            finishWithError("The place needs a name");
            return;
        }
        LatLng latLng;
        try {
            latLng = new LatLng(Double.parseDouble(latitude.getText().toString()),
                    Double.parseDouble(longitude.getText().toString()));
        } catch (NumberFormatException e) {
            finishWithError("Latitude and longitude must be numbers");
            return;
        }
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place place = new Place(fields.contains(Place.Field.NAME.name()) ? placeName : null,
                fields.contains(Place.Field.LAT_LNG.name()) ? latLng : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    /**
     * The SDK's picker returns RESULT_ERROR for failed requests to the Places service; here it
     * instead reports these local input checks.
     */
    private void finishWithError(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, message)));
        finish();
    }
}
