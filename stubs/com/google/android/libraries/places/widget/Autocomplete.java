/*
 * Stand-in for the Places SDK's Autocomplete: builds the intent of the picker
 * (AutocompleteActivity) and reads its result.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {
    static final String EXTRA_FIELDS = "places.fields";
    static final String EXTRA_HINT = "places.hint";
    static final String EXTRA_PLACE = "places.place";
    static final String EXTRA_STATUS = "places.status";

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final ArrayList<String> fields = new ArrayList<>();
        private String hint;

        /**
         * The mode is ignored here, so FULLSCREEN and OVERLAY build the same intent, unlike the
         * SDK, which passes the mode to its picker.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            for (Place.Field field : fields)
                this.fields.add(field.name());
        }

        public IntentBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, fields)
                    .putExtra(EXTRA_HINT, hint);
        }
    }
}
