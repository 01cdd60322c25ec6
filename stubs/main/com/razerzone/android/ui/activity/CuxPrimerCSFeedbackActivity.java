// Stand-in for the vendor's UI SDK (com.razerzone.android.ui): the feedback / customer-support screen.
package com.razerzone.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extras: isCustomerSupport, deviceId, products and knownProducts (JSON arrays of
 * {device_id, device_name, edition_name}), showList. Send answers RESULT_OK with
 * isCSFeedbackSent = true; leaving without sending answers RESULT_CANCELED.
 */
public class CuxPrimerCSFeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(intent.getBooleanExtra("isCustomerSupport", false) ? "Customer support" : "Feedback");
        root.addView(title);

        if (intent.getBooleanExtra("showList", false)) {
            addProducts(root, "Your devices", intent.getStringExtra("knownProducts"), deviceId);
            addProducts(root, "All products", intent.getStringExtra("products"), deviceId);
        } else {
            TextView device = new TextView(this);
            device.setText("Device: " + deviceId);
            root.addView(device);
        }

        EditText message = new EditText(this);
        message.setHint("Your message");
        root.addView(message);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("isCSFeedbackSent", true));
            finish();
        });
        root.addView(send);
        setContentView(root);
    }

    /** One choice per product; the product whose device_id is deviceId starts checked. */
    private void addProducts(LinearLayout root, String heading, String json, String deviceId) {
        if (json == null) return;
        TextView label = new TextView(this);
        label.setText(heading);
        root.addView(label);
        RadioGroup group = new RadioGroup(this);
        try {
            JSONArray products = new JSONArray(json);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                RadioButton choice = new RadioButton(this);
                String edition = product.optString("edition_name");
                choice.setText(product.optString("device_name") + (edition.isEmpty() ? "" : " " + edition));
                group.addView(choice);
                if (product.optString("device_id").equals(deviceId)) {
                    group.check(choice.getId());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        root.addView(group);
    }
}
