// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner 2.0.x), not served by any registry: only the members this app calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
