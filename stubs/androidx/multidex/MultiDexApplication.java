// Stand-in for androidx.multidex (an AAR whose only job, loading secondary dex files, has no meaning on a JVM): see README.md.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
