// Stand-in for the React Native module's game screen (route /app/reactnative/RNGameActivity): React Native is an
// engine not had here, so the screen only shows which bundle and module it was asked to run.
package reactnativestub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RNGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getClass().getSimpleName() + ": " + getIntent().getStringExtra("open_mini_bundle_module_name"));
        setContentView(text);
    }
}
