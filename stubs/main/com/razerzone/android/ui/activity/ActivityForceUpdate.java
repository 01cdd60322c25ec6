// Stand-in for the vendor's UI SDK (com.razerzone.android.ui): the "update required" screen.
package com.razerzone.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityForceUpdate extends Activity {
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_MARKET_URL = "marketUrl";
    public static final String EXTRA_DIRECT_DOWNLOAD_URL = "directDownloadUrl";

    public static Intent createIntent(Context context, String appName, String marketUrl, String directDownloadUrl) {
        return new Intent(context, ActivityForceUpdate.class)
                .putExtra(EXTRA_APP_NAME, appName)
                .putExtra(EXTRA_MARKET_URL, marketUrl)
                .putExtra(EXTRA_DIRECT_DOWNLOAD_URL, directDownloadUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("A new version of " + getIntent().getStringExtra(EXTRA_APP_NAME)
                + " is required. Please update to continue.");
        root.addView(message);
        root.addView(linkButton("Update from the store", getIntent().getStringExtra(EXTRA_MARKET_URL)));
        root.addView(linkButton("Download the update", getIntent().getStringExtra(EXTRA_DIRECT_DOWNLOAD_URL)));
        setContentView(root);
    }

    private Button linkButton(String label, String url) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        return button;
    }
}
