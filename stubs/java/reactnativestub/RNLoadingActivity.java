// Stand-in for the React Native module's loading screen (route /app/reactnative/RNLoadingActivity), which would
// download and unpack the bundle before running it: React Native is an engine not had here, so it only shows its
// module name.
package reactnativestub;

public class RNLoadingActivity extends RNGameActivity {
}
