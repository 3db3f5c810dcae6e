// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// What a banner renderer does.
package com.fyber.inneractive.sdk.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.flow.j;

public interface b {
    void a(ViewGroup container);

    boolean a(j content);

    void a();

    void a(int heightDiff);

    void n();

    void q();

    boolean a(View view);

    int f();

    int p();

    void t();
}
