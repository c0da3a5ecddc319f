// Stand-in for Flutter's engine: the Application that a Flutter app extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
