package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in (Flutter is served by no package registry): an Activity that owns a FlutterEngine from
 * onCreate on. Only the members the app calls; no Dart VM runs. A run plays the Dart side through
 * getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(...).
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
