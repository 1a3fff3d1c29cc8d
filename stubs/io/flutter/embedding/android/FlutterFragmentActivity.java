// Stand-in for the Flutter embedding (not served): only the members this app calls.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Host screen of a Flutter page. No Flutter engine runs here: the page is a plain text naming the
 * route it was opened with (the "route" extra, "/" when absent).
 */
public class FlutterFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String route = getIntent().getStringExtra("route");
        TextView page = new TextView(this);
        page.setText("Flutter page: " + (route == null ? "/" : route));
        setContentView(page);
    }
}
