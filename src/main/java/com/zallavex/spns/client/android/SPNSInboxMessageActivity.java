/*
 * Shows one inbox item passed in the launching intent, either as HTML in a web view or as a title
 * and text. The window is laid out fullscreen or as a fixed-height banner. Opening the screen
 * marks the item read through the shared inbox engine, and the close button acts as back.
 */
package com.zallavex.spns.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.zallavex.spns.client.android.inbox.R;

public class SPNSInboxMessageActivity extends AppCompatActivity {
    public SPNSInboxItem inboxItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Without the serialized item extra there is nothing to show, so the activity finishes at
        // once; super.onCreate is still called first because Android requires it on every path.
        if (intent == null || intent.getExtras() == null
                || !intent.getExtras().containsKey("com.zallavex.spns.client.android.spnsInboxItem")) {
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }

        inboxItem = (SPNSInboxItem) intent.getExtras().getSerializable("com.zallavex.spns.client.android.spnsInboxItem");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spns_inbox_popup_dialog);
        LinearLayout rootView = findViewById(R.id.root);
        // Only the FULLSCREEN format gets the fullscreen layout; any other format, or none, is
        // shown as a banner.
        boolean isInboxItemFullScreen = inboxItem.getFormat() != null && inboxItem.getFormat() == SPNSInboxItemFormat.FULLSCREEN;

        if (isInboxItemFullScreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Fullscreen fills the parent and removes any margins the layout gives the root.
            rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        } else {
            // The banner height comes from a dimension resource.
            rootView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.spns_inbox_message_banner_popup_height);
        }

        this.showMessageContent();

        // Runs after the content is shown; passing true makes markInboxItemAsRead set the item's
        // read flag to true.
        SPNSInboxManagerEngine.getInstance(getApplicationContext()).markInboxItemAsRead(inboxItem, true);

        findViewById(R.id.close).setOnClickListener(v -> SPNSInboxMessageActivity.this.onBackPressed());
    }

    @Override
    public void onDestroy() {
        // Destroying the web view releases its resources along with the activity.
        SPNSInboxWebView webView = findViewById(R.id.message_view);
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    public final void showMessageContent() {
        // HTML items load in the web view. Other items fill the title and message views, where
        // Html.fromHtml renders any markup and empty or null strings are shown as blank.
        if (inboxItem.hasHtmlContent()) {
            SPNSInboxWebView webView = findViewById(R.id.message_view);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.load(inboxItem);
            }
        } else {
            AppCompatTextView titleView = findViewById(R.id.title);
            if (titleView != null) {
                CharSequence titleToDisplay = !TextUtils.isEmpty(inboxItem.getTitle()) ? Html.fromHtml(inboxItem.getTitle()) : "";
                titleView.setText(titleToDisplay);
                titleView.setVisibility(View.VISIBLE);
            }

            AppCompatTextView textView = findViewById(R.id.message);
            if (textView != null) {
                CharSequence textToDisplay = !TextUtils.isEmpty(inboxItem.getText()) ? Html.fromHtml(inboxItem.getText()) : "";
                textView.setText(textToDisplay);
                // Lets long message text scroll inside its view.
                textView.setMovementMethod(new ScrollingMovementMethod());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
