// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner 2.0.x), not served by any registry: only the members this app calls.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
